package com.adventnet.management.tl1.parser;

import com.adventnet.management.Filter;
import com.adventnet.management.Property;
import com.adventnet.management.client.xml.MCTableResult;
import com.adventnet.management.tl1.TL1Property;
import com.adventnet.tl1.message.TL1ResponseMessage;

import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p>
 * This class extends the com.adventnet.mananagement.Filter class so as to specify the implementation of a sample compound filter for TL1.
 * 
 * </p>
 * 
 * <p>
 * The identifiers set as user property for the TL1Property will be used to obtain the filtered object.
 * The identifiers can be specified in the format msgidentifier1/msgidentifier2/msgidentifier3/... The identifiers should not begin with '/'.
 *  Each individual identifier can be made up of properties. For example,
 *  this "ParameterId=BUFFNAM:ParseType=response.textblock.paramblock.param".
 * These properties are delimited by ':'.
 * In the previous example the "ParameterId" and "ParseType" are examples of properties.
 *
 * For TL1, the identifiers can be groped into "Text Block" identifiers, "Response Block" identifiers and the "Parameter" identifiers.
 *
 * The  "ParameterId" and "ParmaterType" properties specify a particular TL1 parameter whose value needs to retrieved.
 * For example,
 *
 *      <properties name =myNotificationProperty propertyClass = "com.adventnet.management.tl1.TL1Property">
 *         <userProperty name =  "MessageIdentifiers" value =            
 *    "ParameterId=BUFFNAM:ParameterType=STRING:ParseType=response.textblock.paramblock.param/
 *     ParameterId=BUFFUSED:ParameterType=STRING:ParseType=response.textblock.paramblock.param"/>
 *   </properties>
 * 
 * The msgIdentifier1 in the above example specifies the extraction of the textblock,the paramblock, the parameter with id BUFFNAM, whose value is a String.
 * The msgIdentifier2 in the above example specifies the extraction of the textblock,the paramblock, the parameter with id BUFFUSED, whose value is a String.
 * The msgIdentifier1 and msgIdentifier2 when used together, will give back an array of String objects,
 * which will be the value fulfilling the extraction of modifiers and parameter identifiers.
 *
 * The msgIdentifier can optionally have a Index=  and ParseType=  property set.
 * For example,
 *
 *      <properties name =myNotificationProperty propertyClass = "com.adventnet.management.tl1.TL1Property">
 *         <userProperty name =  "MessageIdentifiers" value =            
 *    "ParameterId=BUFFNAM:ParameterType=STRING:ParseType=response.textblock.paramblock.param.paraminstance:Index=1/
 *     ParameterId=BUFFUSED:ParameterType=STRING:ParseType=response.textblock.paramblock.param.paraminstance:Index=1"/>
 *   </properties>
 *
 * Here, one is interested in specifying that the TL1 Parameter with "ParameterId/Paramter Name == BUFFNAM/BUFFUSED" whose 
 * value is at "Index == 1" in the Parameter Instances of the individual paramter block.
 *
 * What would this Parameter Block look like? It would look like the following,
 * TL1 Response Message: ...........
 * Text Block Begin
 *  System Date = "01-01-01"
 *  System Time = "00-01-00"
 *  paramBlock1 = &
 *  BUFFNAM: "this is fun?" & "Hi   Why it is?" & "this is param instance 1" 
 *  paramBlock2 = &
 *  BUFFMEM  : "And this is 2nd param instance in the block" & "Working?"& "Working?"
 *  paramBlock3 = &
 *  SLISVRR  : "And this is 2nd param instance in the block" & "third?"& "fourth value string"
 * Text Block End
 * ........................
 * 
 * Here, the msgIdentifier2 extracts the second paramInstance out of all param instances in the paramBlock containing BUFFNAM as the parameter.
 * Here, the index starts from zero.
 * Hence, msgIdentifier2 picks up
 * BUFFUSED : "        &
 * Working?"& "Working?"".
 * So, if the TL1Property had msgIdentifier1 and msgIdentifier2 (in that order)
 * the getFilteredObject() would return an array of String Objects. Of length two,
 * each containing the corresponding paramInstance of BUFFNAM and BUFFUSED.
 *
 * A text block can also be  indexed using this notation, by specifying the "ParseType=response.textblock.textblockinstance"
 * and the "Index=" property.
 *
 * For example,
 * TL1Property specifies the "Index=2" property with the "ParseType=response.textblock.textblockinstance".
 * This will give the third TL1 line in the text block. But this line does not make much sense, as it is not begrouped into parameters.
 *
 * TL1 Response Message: .....
 * Text Block Begin
 *  System Date = "01-01-01"
 *  System Time = "00-01-00"
 *   param1  : "oiwerue"    &  "3  3.05" & myparam :  "this is myParam instance"
 *   jdhjh dlk kleh  & "sdf kjhghf udhf" & this is 1st paramn value string
 *   xcv dgh: dfhg & "param " & "")" fourth string value
 * Text Block End
 * ............
 *
 * To get the parameter instances, the msgIdentifier is set as "ParameterId=param1:ParameterType=STRING:ParseType=response.textblock.paramblock.param.paraminstance:Index=1"
 *
 */
public class TL1ResponseFilter extends Filter {

    /** <p>
     * This method filters the response object for each identifier and accumulates the filtered objects in a vector.
     * If the filtered objects are Strings, they are returned as an array.
     * If the filtered objects are arrays, they are returned as a transposed vector,
     * where each element holds the values at one position of all the arrays.
     * Otherwise the first filtered object is returned.
     * </p>
     * 
     * <p>
     * The identifiers set as user property for the TL1Property will be used to obtain the filtered object.
     * The identifiers can be specified in the format msgidentifier1/msgidentifier2/msgidentifier3/... The identifiers should not begin with '/'.
     *  Each individual identifier can be made up of properties. For example, this "ParameterId=BUFFNAM:ParseType=response.textblock.paramblock.param".
     * These properties are delimited by ':'.
     * In the previous example the "ParameterId" and "ParseType" are examples of properties.
     *
     * For TL1, the identifiers can be groped into "Text Block" identifiers, "Response Block" identifiers and the "Parameter" identifiers.
     *
     * The  "ParameterId" and "ParmaterType" properties specify a particular TL1 parameter whose value needs to retrieved.
     * For example,
     *
     *      <properties name =myNotificationProperty propertyClass = "com.adventnet.management.tl1.TL1Property">
     *         <userProperty name =  "MessageIdentifiers" value =
     *                        "ParameterId=BUFFNAM:ParameterType=STRING:ParseType=response.textblock.paramblock.param/
     *                          ParameterId=BUFFUSED:ParameterType=STRING:ParseType=response.textblock.paramblock.param"
     *         />
     *   </properties>
     * 
     * The msgIdentifier1 in the above example specifies the extraction of the textblock, 
     * the paramblock, the parameter with id BUFFNAM, whose value is a String.
     * The msgIdentifier2 in the above example specifies the extraction of the textblock, 
     * the paramblock, the parameter with id BUFFUSED, whose value is a String.
     * The msgIdentifier1 and msgIdentifier2 when used together, 
     * will give back an array of String objects, which will be the value 
     * fulfilling the extraction of modifiers and parameter identifiers.
     *
     * The msgIdentifier can optionally have a Index=  and ParseType=  property set.
     * For example,
     *
     *      <properties name =myNotificationProperty propertyClass = "com.adventnet.management.tl1.TL1Property">
     *         <userProperty name =  "MessageIdentifiers" value =
     *          "ParameterId=BUFFNAM:ParameterType=STRING:ParseType=response.textblock.paramblock.param.
     *              paraminstance:Index=1/ParameterId=BUFFUSED:ParameterType=STRING:
     *              ParseType=response.textblock.paramblock.param.paraminstance:Index=1"/>
     *   </properties>
     *
     * Here, one is interested in specifying that the TL1 Parameter with "ParameterId/Paramter Name == BUFFNAM/BUFFUSED"
     * whose value is at "Index == 1" in the Parameter Instances of the individual paramter block.
     *
     * What would this Parameter Block look like? It would look like the following,
     * TL1 Response Message: ...........
     * Text Block Begin
     * System Date = "01-01-01"
     * System Time = "00-01-00"
     * paramBlock1 = &
     * BUFFNAM: "this is fun?" & "Hi   Why it is?" & "this is param instance 1"
     * paramBlock2 = &
     * BUFFMEM  : "And this is 2nd param instance in the block" & "Working?"& "Working?"
     * paramBlock3 = &
     * SLISVRR  : "And this is 2nd param instance in the block" & "third?"& "fourth value string"
     * Text Block End
     * ........................
     * 
     * Here, the msgIdentifier2 extracts the second paramInstance out of all param instances 
     * in the paramBlock containing BUFFNAM as the parameter.
     * Here, the index starts from zero.
     * Hence, msgIdentifier2 picks up
     * BUFFUSED : "        &
     * Working?"& "Working?"".
     * So, if the TL1Property had msgIdentifier1 and msgIdentifier2 (in that order)
     * the getFilteredObject() would return an array of String Objects. Of length two,
     * each containing the corresponding paramInstance of BUFFNAM and BUFFUSED.
     *
     * A text block can also be  indexed using this notation, 
     * by specifying the "ParseType=response.textblock.textblockinstance"
     * and the "Index=" property.
     *
     * For example,
     * TL1Property specifies the "Index=2" property with the "ParseType=response.textblock.textblockinstance".
     * This will give the third TL1 line in the text block. But this line does not make much sense, 
     * as it is not begrouped into parameters.
     *
     * TL1 Response Message: .....
     * Text Block Begin
     * System Date = "01-01-01"
     * System Time = "00-01-00"
     *  param1  : "oiwerue"    &  "3  3.05" & myparam :  "this is myParam instance"
     *  jdhjh dlk kleh  & "sdf kjhghf udhf" & this is 1st paramn value string
     *  xcv dgh: dfhg & "param " & "")" fourth string value
     * Text Block End
     * ............
     *
     * To get the parameter instances, the msgIdentifier is set as 
     "ParameterId=param1:ParameterType=STRING:ParseType=response.textblock.paramblock.param.
     *   paraminstance:Index=1"
     *
     * </p>
     * @param p TL1Property object
     * @param o values return from the agent
     * @param propertyname name of the property
     *
     * @return the object fulfilling the identifier.
     *
     * @exception Exception error occurred while filtering the response
     * @exception NullPointerException if the response is Null
     * @exception IllegalArgumentException if all identifiers do not return objects of similar type
     */
    public Object getFilteredObject(Property p, Object o, String propertyname) throws Exception {
  

        // A null response is rejected before conversion, so callers get this message rather than a
        // failure deep inside the parse utilities.
        if (o == null) {
            throw new NullPointerException("Error occurred while filtering response : The response message is null");
        }
        
        // The message is converted once and reused for every identifier; only the "response" parse
        // type reads the raw object instead.
        TL1ResponseMessage response = TL1ParseUtility.convertResponse(o);
        
        TL1Property tl1Property = (TL1Property)p;
        String [] identifiers = tl1Property.getResponseMessageIdentifiers();

        // With no identifiers configured there is nothing to filter, so the agent's value is
        // handed back unchanged.
        if (identifiers == null) {
            return o;
        }
        
        // These flags record which result kinds were seen so that mixed kinds can be rejected and
        // the return shape chosen afterwards.
        boolean isEleString = false;
        boolean isEleArray = false;
        boolean isEleMcTable = false;

        Vector results = new Vector();

        try {
            for (int i = 0; i < identifiers.length ; i++) {
                // Each identifier is a ':'-separated list of name=value pairs; a token without '='
                // aborts the whole filter.
                Object obj = getResultObject(o, response, p, convertStringToProperties(identifiers[i]));
                // Results that are neither String, Object[] nor MCTableResult, including null, are
                // dropped, so results can be shorter than identifiers.
                if (obj instanceof String) {
                    isEleString = true;
                    results.add(obj);
                }else if (obj instanceof Object[]) {
                    isEleArray = true ;
                    results.add(obj);
                }else if (obj instanceof MCTableResult) {
                    isEleMcTable = true;
                    results.add(obj);
                }
            }
        }catch (Exception e) {
            throw e;
        }
        
        
        // Any two different kinds among String, array and table make the combined result
        // ambiguous, so all identifiers must yield the same kind.
        if (((isEleString && isEleArray) || (isEleArray && isEleMcTable) || (isEleMcTable && isEleString))) {
            throw new IllegalArgumentException("The identifiers set in this TL1 Property are invalid. They have to return objects of similar type");
        }
        
        try {
            // Strings come back as one Object[] in identifier order, e.g. two identifiers give a
            // length-two array.
            if (isEleString) {
                return results.toArray();
            }else if (isEleArray) {
                // Arrays are turned into rows: with identifiers yielding [a1,a2,a3] and
                // [b1,b2,b3], the result holds [a1,b1], [a2,b2], [a3,b3].
                return  transposeVector(results);
            }else {
                // Only the first table is returned when several identifiers yield tables; if every
                // result was dropped, there is no filtered value and null is returned.
                return results.isEmpty() ? null : results.elementAt(0);
            }
        }catch (Exception e) {
            throw e;
        }
    }

    /**
     * Swaps rows and columns of a vector of equal-length arrays; the width comes from the first
     * array, so an empty vector or a shorter later array throws.
     */
    private Vector transposeVector(Vector source) throws Exception {
        Vector transposedVector = new Vector();
        try {
            int sourceVectorSize = source.size();
            // Later arrays longer than the first have their extra entries ignored.
            int numberOfCols = ((Object [])source.elementAt(0)).length;
            for (int col = 0 ; col < numberOfCols ; col++) {
                Object [] obj = new Object[sourceVectorSize];
                for (int row = 0 ; row < sourceVectorSize ; row++) {
                    obj[row] = ((Object [])source.elementAt(row))[col];
                }
                transposedVector.add(obj);
            }
            return transposedVector;
        }catch (Exception e) {
            throw e;
        }
    }

    /**
     * Maps one identifier's ParseType to the matching part of the response; ParameterId and
     * ParameterType are used only by the paramblock types.
     */
    private Object getResultObject(Object o, TL1ResponseMessage message, Property p, Properties identifiers) throws Exception {
        String paramId = identifiers.getProperty("ParameterId");
        String paramType = identifiers.getProperty("ParameterType");
        // ParseType is required: an identifier without it makes the equals calls below throw
        // NullPointerException.
        String parseType = identifiers.getProperty("ParseType");
        // Result type comes from the Property, so every identifier in the list shares it; an
        // identifier's own Index overrides the Property's Index user property.
        int resultType = p.getResultType();
        String indexString = identifiers.getProperty("Index", p.getUserProperty("Index"));
        try {
            if (parseType.equals("response")) {
                // "response" returns the raw agent value as text, not the converted message.
                return o.toString();
            }else if (parseType.equals("response.header")) {
                return TL1ResponseMessageParseUtility.getResponseMessageHeader(message);
            }else if (parseType.equals("response.header.sid")) {
                return TL1ResponseMessageParseUtility.getResponseMessageSID(message);
            }else if (parseType.equals("response.header.date")) {
                return TL1ResponseMessageParseUtility.getResponseMessageDate(message);
            }else if (parseType.equals("response.header.time")) {
                return TL1ResponseMessageParseUtility.getResponseMessageTime(message);
            }else if (parseType.equals("response.responseid")) {
                return TL1ResponseMessageParseUtility.getResponseID(message);
            }else if (parseType.equals("response.responseid.completioncode")) {
                return TL1ResponseMessageParseUtility.getResponseCompletionCode(message);
            }else if (parseType.equals("response.responseid.ctag")) {
                return TL1ResponseMessageParseUtility.getResponseCTag(message);
            }else if (parseType.equals("response.textblock")) {
                // For "response.textblock", a result type other than STRING or OBJECT falls
                // through and yields null, which the caller discards.
                if (resultType == Property.RESULT_STRING) {
                    return message.getTextBlock().toString();
                }else if (resultType == Property.RESULT_OBJECT) {
                    // The table is marked as complete and covers every row, from 0 to length-1.
                    Object [][] textBlock = TL1TextBlockParseUtility.getTextBlockArray(message.getTextBlock());
                    MCTableResult viewBufferResult = new MCTableResult();
                    viewBufferResult.isEndOfTable = MCTableResult.EOT_REACHED;
                    viewBufferResult.rowArray = textBlock;
                    viewBufferResult.firstRowCntVal = 0;
                    viewBufferResult.lastRowCntVal = textBlock.length-1;
                    return viewBufferResult;
                }
            }else if (parseType.equals("response.textblock.textblockinstance")) {
                // Line selection needs an Index; it is parsed as a zero-based line number and a
                // non-numeric value throws NumberFormatException.
                if (indexString == null) {
                    throw new NullPointerException("\nThe index for the text block is null");
                }
                int index = Integer.parseInt(indexString);
                if (resultType == Property.RESULT_OBJECT) {
                    return TL1TextBlockParseUtility.getTextBlockLineAsArray(message.getTextBlock() , index);
                }else if (resultType == Property.RESULT_STRING) {
                    return TL1TextBlockParseUtility.getTextBlockLineAsString(message.getTextBlock() ,index);
                }
            }else if (parseType.equals("response.textblock.paramblock.param")) {
                return TL1TextBlockParseUtility.getTextBlockParamAsArray(message.getTextBlock() , paramId, paramType);
            }else if (parseType.equals("response.textblock.paramblock.param.paraminstance")) {
                // A param instance needs an Index naming the zero-based text block line to search.
                if (indexString == null) {
                    throw new NullPointerException("\nThere is no such instance for the text block param. The index specified is null");
                }
                int index = Integer.parseInt(indexString);
                return TL1TextBlockParseUtility.getTextBlockParamInstance(message.getTextBlock(), paramId , paramType,index);
            }else {
                // unknown parse type: the response is passed through unfiltered
                return o;
            }
        }catch (Exception e) {
            throw e;
        }    
        // Reached only when a text block branch matched but the result type was neither STRING nor
        // OBJECT.
        return null;
    }


    /**
     * Splits "A=1:B=2" into properties A and B; names and values are trimmed and only the first
     * '=' splits, so values may contain '='.
     */
    private Properties convertStringToProperties(String s) throws StringIndexOutOfBoundsException {
        Properties identifiers = new Properties();
        // Empty segments such as "A=1::B=2" are skipped by the tokenizer; a repeated name keeps
        // its last value.
        StringTokenizer str = new StringTokenizer(s , ":");
        while (str.hasMoreTokens()) {
            String temp = str.nextToken();
            if (temp.indexOf('=') == -1) {
                throw new StringIndexOutOfBoundsException("The string :"+temp+" is invalid. It should be a name = value pair");
             }else {
                identifiers.put(temp.substring(0,temp.indexOf('=')).trim() , temp.substring(temp.indexOf('=')+1 , temp.length()).trim());
            }
        }
        return identifiers;
    }


    /**
     * Counts, for each ','-separated group, the '|'-separated parts that are non-empty and not
     * "{}"; for "a|{}|b,c" this gives [2,1].
     */
    private int [] getFormatArray(String s) {
        StringTokenizer strToken = new StringTokenizer(s , ",");
        int [] formatArray = new int[strToken.countTokens()];
        int i =0;
        while (strToken.hasMoreTokens()) {
            String str = strToken.nextToken();
            StringTokenizer str1 = new StringTokenizer(str , "|");
            int tempIndex = 0;
            tempIndex = str1.countTokens()-1;
            tempIndex = 0;
            while (str1.hasMoreTokens()) {
                String temp = str1.nextToken();
                if ( temp != null && !temp.equals("") && !temp.equals("{}")) {
                    tempIndex++;
                }
            }
            formatArray[i] = tempIndex;
            i++;
        }
        return formatArray;
    }
}
