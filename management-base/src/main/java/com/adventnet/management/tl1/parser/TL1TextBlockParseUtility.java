package com.adventnet.management.tl1.parser;

import com.adventnet.tl1.message.TL1Line;
import com.adventnet.tl1.message.TL1Param;
import com.adventnet.tl1.message.TL1TextBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * <p>
 * This class defines methods to parse the TL1TextBlock object.
 * The methods in this class will return a String, a String array or a set of String arrays.
 * This object can be used by users, who wish to extend the com.adventnet.management.tl1.parser.TL1ResponseFilter class,
 * and write custom parsing logic.
 * 
 * </p>
 */

public class TL1TextBlockParseUtility {

    /**
     * <p> This method returns the text block contents as a String. </p>
     *
     * @param tl1TextBlock TL1TextBlock object
     *
     * @return the textblock contents.
     *
     * @exception NullPointerException if the text block is null.
     */

    public static String getTextBlockString(TL1TextBlock tl1TextBlock) throws NullPointerException {
        // Null is rejected with a message that names the text block rather than failing inside
        // toString.
        try {
            if (tl1TextBlock != null) {
                return tl1TextBlock.toString();
            }else {
                throw new NullPointerException("Text block can't be null");
            }
        }catch (NullPointerException nullEx) {
            throw nullEx;
        }
    }

    /**
     * <p> This method returns the textblock as a two dimensional array of objects.</p>
     *
     * @param tl1TextBlock TL1TextBlock object
     *
     * @return the array containing the TL1 text block data.
     *
     * @exception NullPointerException if the text block is null.
     */

    public static Object [][] getTextBlockArray(TL1TextBlock tl1TextBlock) throws Exception {
        // Builds a table with one row per quoted or unquoted line; quoted lines are padded to a
        // common width per group so their columns line up.
        try {
            if (tl1TextBlock != null) {
                List resultList = new ArrayList();
                // For quoted lines, each entry is the largest param count seen in that group
                // across all quoted lines; unquoted lines keep their param counts apart, one
                // entry per line, so they add no column to the quoted rows.
                int [] linesizeArray = null;
                int [] unquotedSizeArray = null;
                Vector vec = tl1TextBlock.getTL1LineList();
                int tLineLength = vec.size();
                for (int i = 0; i < tLineLength; i++) {
                    TL1Line lineObject = (TL1Line) vec.elementAt(i);
                    if (lineObject.getTL1LineType() == TL1Line.QUOTED_LINE) {
                        Vector vect = lineObject.getBlock();
                        int len = vect.size();
                        for (int j=0 ; j < len ; j++) {
                            if (linesizeArray != null) {
                                int[] tempLineSizeArray = new int[Math.max(len, linesizeArray.length)];
                                for (int k =0 ; k < linesizeArray.length ; k++) {
                                    tempLineSizeArray[k] = linesizeArray[k];
                                }
                                linesizeArray = tempLineSizeArray;
                            } else {
                                linesizeArray =  new int[len];
                            }

                            int tempLen = ((Vector) vect.elementAt(j)).size();
                            // Only the maximum is kept, so shorter groups are padded later.
                            if (tempLen > linesizeArray[j]) {
                                linesizeArray[j] = tempLen;
                            }
                        }                        
                    }else if (lineObject.getTL1LineType() == TL1Line.UNQUOTED_LINE) {
                        Vector vt = lineObject.getBlock();
                        int unqLen = vt.size();
                        if (unquotedSizeArray != null) {
                            // An unquoted line appends its own width rather than widening an
                            // existing group.
                            int [] tempArr = new int[unquotedSizeArray.length + 1];
                            for (int x = 0; x < unquotedSizeArray.length ; x++) {
                                tempArr[x] = unquotedSizeArray[x];
                            }
                            unquotedSizeArray = tempArr;
                            unquotedSizeArray[unquotedSizeArray.length - 1] = unqLen;
                        }else {
                            unquotedSizeArray = new int[1];
                            unquotedSizeArray[0] = unqLen;
                        }                    
                    }
                }
                int length = tl1TextBlock.getTL1LineList().size();
                for (int j = 0; j < length ; j++) {
                    TL1Line lineObject = (TL1Line) vec.elementAt(j);
                    Vector vectorObject = lineObject.getBlock();
                    List tempList = new ArrayList();
                    if (lineObject.getTL1LineType() == TL1Line.QUOTED_LINE) {
                        // Every quoted row walks all width entries; groups or params missing from
                        // this line are filled with "NULL" so the row reaches the full width.
                        for (int k=0 ; k < linesizeArray.length; k++ ) {
                            try {
                                Vector vec1 = (Vector)vectorObject.elementAt(k);
                                for (int l =0 ; l < linesizeArray[k] ;l++) {
                                    try {
                                        Object param = ((TL1Param) vec1.elementAt(l)).getParamValueString();
                                        tempList.add(param);
                                    }catch (ArrayIndexOutOfBoundsException arrayEx) {
                                        tempList.add("NULL");
                                    }
                                }
                            }catch (ArrayIndexOutOfBoundsException arrayEx) {
                                for (int l =0 ; l < linesizeArray[k] ;l++) {
                                    tempList.add("NULL");
                                }
                            }
                        }
                    } else if (lineObject.getTL1LineType() == TL1Line.UNQUOTED_LINE) {
                        int len = lineObject.getBlock().size();
                        for (int k =0 ; k < len; k++) {
                            try {
                                // Unquoted lines keep their own length, so rows of the result can
                                // differ in width.
                                Object param = ((TL1Param) vectorObject.elementAt(k)).getParamValueString();
                                tempList.add(param);
                            }catch (Exception exc) {
                                tempList.add("NULL");
                            }
                        }
                    } else {
                        // lines of other types are left out of the result
                        continue;
                    }
                    // Lines of other types never reach here, so the table's row count can be lower
                    // than the line count.
                    resultList.add(tempList);
                }
                return convertToArray(resultList);
            }else {
                throw new NullPointerException("Text block can't be null");
            }
        }catch (Exception e) {
            throw e;
        }
    }

    private static Object [][] convertToArray(List resultList) {
        // Each row is its own array, so rows may differ in width; an empty list gives an empty
        // table.
        Object [][] convertedObject = new Object[resultList.size()][];
        for (int i = 0 ; i < resultList.size(); i++) {
            convertedObject[i] = ((List)resultList.get(i)).toArray();
        }
        return convertedObject;
    }

    /**
     * <p> This method returns the text block line indexed by <code>index</code>
     * parameter as a String.
     * The <code>index</code> parameter starts from 0.
     * Hence, in this TL1 response shown below
     *  TL1 Response Message: .....
     *  System Date = "01-01-01"
     *  System Time = "00-01-00"
     *  param1  : "oiwerue"    &  "3  3.05" & myparam :  "this is myParam instance"
     *  jdhjh dlk kleh  & "sdf kjhghf udhf" & this is 1st paramn value string
     *  xcv dgh: dfhg & "param " & "")" fourth string value
     *
     *  passing the value of the index parameter as 0 would return the string
     *
     * "param1  : "oiwerue"    &  "3  3.05" & myparam :  "this is myParam instance"".
     *
     * </p>
     *
     * @param tl1TextBlock The text block object
     * @param index The index of the text block line to be retrieved.
     *
     * @return The text block line as a String object
     *
     * @exception NullPointerException if the text block is null
     * @exception ArrayIndexOutOfBoundsException If the index is invalid.
     * @exception ClassCastException if no TL1Line exists at this index
     */
    public static String getTextBlockLineAsString(TL1TextBlock tl1TextBlock , int index) throws Exception {
        if (tl1TextBlock != null) {
            Vector vec = tl1TextBlock.getTL1LineList();
            String lineContents = null;
            try {
                 // The index is zero-based over all lines of the block; the line's own toString
                 // gives the text.
                 lineContents = ((TL1Line)vec.elementAt(index)).toString();
            }catch (ClassCastException exc) {
                throw new ClassCastException("Invalid line index.There is no TL1Line at this index");
            }catch (ArrayIndexOutOfBoundsException arrayEx) {
                // The new message reports both the line count and the requested index for easier
                // diagnosis.
                throw new ArrayIndexOutOfBoundsException("Invalid line index.There is no TL1Line at this index. Available Lines: "+vec.size()+" Requested Index: "+index);
            }

            return lineContents;
        }else {
            throw new NullPointerException("The text block can't be null");
        }
    }

    /**
     * <p> This method returns the text block line indexed by <code>index</code>
     * parameter as an array of its param values.
     * The <code>index</code> parameter starts from 0.
     * Hence, in this TL1 response shown below
     *  TL1 Response Message: .....
     *  System Date = "01-01-01"
     *  System Time = "00-01-00"
     *  param1  : "oiwerue"    &  "3  3.05" & myparam :  "this is myParam instance"
     *  jdhjh dlk kleh  & "sdf kjhghf udhf" & this is 1st paramn value string
     *  xcv dgh: dfhg & "param " & "")" fourth string value
     *
     *  passing the value of the index parameter as 0 would return the String array
     *
     * ["param1", "oiwerue", "3  3.05","myparam",""this is myParam instance""]
     *
     *
     * </p>
     *
     * @param tl1TextBlock The text block object
     * @param index The index of the text block line to be retrieved.
     *
     * @return The text block line as a String array
     *
     * @exception NullPointerException if the text block is null
     * @exception ArrayIndexOutOfBoundsException if the index is invalid
     * @exception Exception if any other error occurs while retrieving param values
     *
     */
    public static Object [] getTextBlockLineAsArray(TL1TextBlock tl1TextBlock , int index) throws Exception {
        if (tl1TextBlock != null) {
            Vector vec = tl1TextBlock.getTL1LineList();
            Object line;
            try {
                line = vec.elementAt(index);
                // A negative or too-large index is reported with the line count, like
                // getTextBlockLineAsString.
                return getArrayFromTL1Line((TL1Line) line);
            }catch (ArrayIndexOutOfBoundsException arrayEx) {
                throw new ArrayIndexOutOfBoundsException("Invalid line index.There is no TL1Line at this index. Available Lines: "+vec.size()+" Requested Index: "+index);
            }catch (NullPointerException exc) {
                exc.printStackTrace();
                throw new NullPointerException("There is no TL1Line at this"+index+"  index.");
            }catch (Exception exc) {
                throw exc;
            }
        }else {
            throw new NullPointerException("The text block can't be null");
        }
    }

    /*
     * This method is invoked internally by getTextBlockLineAsArray() and extractParamFromTL1Line()
     */
    private static Object [] getArrayFromTL1Line(TL1Line line) throws Exception{
        // Flattens a line's params in order; grouped params are spread out and a null value
        // becomes the string "NULL", so the result has no nulls.
        try {
            List list = new ArrayList();
            Vector vec = line.getBlock();
            int size = vec.size();
            for (int i = 0 ; i < size ; i++) {
                Object obj = vec.elementAt(i);
                if (obj instanceof Vector) {
                    Vector vect = (Vector) obj;
                    int len = vect.size();
                    for (int j = 0 ; j < len ; j++) {
                        Object o = ((TL1Param) vect.elementAt(j)).getParamValueString();
                        if (o == null) {
                            o = "NULL";
                        }
                        list.add(o);
                    }
                }else {
                   Object obj1 =  ((TL1Param) vec.elementAt(i)).getParamValueString();
                   if (obj1 == null) {
                       obj1 = "NULL";
                   }
                   list.add(obj1);
                }
            }
            return list.toArray();
        }catch (Exception e) {
            throw e;
        }
    }

    /**
     * <p> This method returns the value of the parameter specified by <code>paramID</code>
     * in all the param instances. Consider the following lengthy TL1 response
     *
     *    TL1 Response Mesassage.....
     *    Text block begin
     *     paramBlock =&
     *          myparam1:  & myparam2 & myparam3
     *     "way " & myValue   # my comment
     *     "more  " & myValue2 ## my comment
     *     thiRd inst&38
     *     "next te&st " & 89
     *     wow & thid \
     *            continuation  & param2.. howw
     *    paramBlock2 =&
     *     param1:
     *     otherPam & HowDoYouLikeMyTesting
     *     anotherParamHere & thirdParam
     *     InsttancetwoofParam1 &
     *     15 & paramPone
     *    Parambllock3 =&
     *     NextParamBlock
     *     ReplacingValue & SomeValue
     *     ThisTime DontRepalce & I want ToappEndBlock
     *    
     *
     * If you had the <code>paramID</code> set as 'myparam2' , you would get
     * an array {" " , "myValue2", "89" , "param2.. howw"} as output.
     *
     * Another *case* (no pun intended and turns out to be a correct usage
     * of English grammar afterall !) can be seen when paramID is set as 'param1'
     * output would be {"NULL" , "InsttancetwoofParam1","" }.
     * Morale : Theprev param value is not looked at while this array is built
     *
     *
     * </p>
     *
     * @param tl1TextBlock The text block 
     * @param paramID The paramid for the param whose value we want 
     * @param paramType The param type; "POSITION" treats paramID as the position of the value in the line
     *
     * @return The array conatining param values of param instances
     *         of "paramID"
     * @exception NullPointerException if the text block is null
     * @exception Exception if any other error occurs while retrieving param values
     *
     */
    public static Object [] getTextBlockParamAsArray(TL1TextBlock tl1TextBlock , String paramID, String paramType) throws Exception {
        if (tl1TextBlock != null) {
            try { 
                Vector vec = tl1TextBlock.getTL1LineList();
                int vecSize = vec.size();
                // One entry per line, in line order; a line lacking the param gives "NULL", so the
                // length always equals the line count.
                Object [] resultArray = new Object[vecSize];
                for (int i = 0; i < vecSize ; i++) {
                    Object o = vec.elementAt(i);
                    String value = extractParamFromTL1Line ((TL1Line)o , paramID, paramType);
                    if (value == null) {
                        value = "NULL";
                    }
                    resultArray[i] = value;
                }
                return resultArray;
            }catch (Exception e) {
                throw e;
            }
        }else {
            throw new NullPointerException("The text block can't be null");
        }
    }

    /**
     * <p> This method returns the value of the parameter specified by <code>paramID</code>
     * in all the param instances. This method takes an array of paramtIds as input .
     * This is an automated method of {@link #getTextBlockParamInstance}. 
     *
     * This method returns an array of the Object created internally.The Object
     * contains an array of Objects that can be Strings and/or
     * Objects.Essentially you get a Vector of Objects[] where 
     * each Object represents a item that needs to be extracted from the text block
     *
     *
     * </p>
     *
     * @param tl1TextBlock The text block 
     * @param paramId The paramid array for the param whose value we want.paramID's supported
     * @paramType The paramType array to which the param instances need to be retrieved. Param Type can be of either STRING /OBJECT
     *                  
     *
     *
     * 
     * @exception NullPointerException if the text block is null
     * @exception Exception if any other error occurs while retrieving param values
     *
     */
    public static Vector getTextBlockParamsAsVector(TL1TextBlock tl1TextBlock, String[] paramID, String[] paramType) throws Exception{
        if (tl1TextBlock != null){
            // The two arrays are paired by position, so they must have the same length.
            if(paramID!=null && paramType!=null && paramID.length==paramType.length){
            Vector tl1TxtVector= new Vector();
            try{
                int vecLength=tl1TextBlock.getTL1LineList().size();
                for(int i=0;i<vecLength;i++){
                    // One row per line, holding each requested param from that line in paramID
                    // order; a missing param gives null here, not "NULL".
                    Object [] ob= new Object[paramID.length];
                    for(int j=0;j<paramID.length;j++){
                        ob[j]=TL1TextBlockParseUtility.getTextBlockParamInstance(tl1TextBlock, paramID[j], paramType[j], i);
                    }
                    tl1TxtVector.add(ob);
                }
                return tl1TxtVector;
                
            }catch (Exception e) {
                throw e;
                }
            
        }else{
            throw new IllegalArgumentException("Invalid entries for parameter ID and paramter Type. The length of the parameter ID and that of the parameter Type should be same") ;
        }
        }
        
        else {
            throw new NullPointerException("Text block can't be null");
            }
    }

    
    /**
     * <p> This method returns an Object[] as the result, based on the
     * indices specified.
     * VERY SPECIFIC TO TL1TextBlock setup.
     * This method takes an array of paramtIds as input .
     * This andarray of indices is used to retrieve data from the index corresponding to the param instance
     *
     *
     * </p>
     *
     * @param tl1TextBlock The text block
     * @param paramID The paramID array for the param whose value we want .paramID's supported
     * @paramType The paramType array to which the param instances need to be retrieved. Param Type can be of either STRING /OBJECT
     *
     * @indices The indices from which the values conrresponding to the paramIds are to be retrieved
     * @exception NullPointerException if the text block is null
     * @exception Exception if any other error occurs while retrieving param values
     *
     */
    public Object[] getTextBlockParamInstancesArray(TL1TextBlock tl1TextBlock, String[] paramID, String[] paramType, int[] indices ) throws Exception{

        
        if((paramID!=null) && (paramType!=null) && (indices!=null)){
            // The three arrays are paired by position; entry i takes paramID[i] and paramType[i]
            // from line indices[i].
            if(paramID.length==paramType.length&&paramType.length==indices.length&&paramID.length==indices.length){
                try {
                    Object[] result=new Object[paramID.length];
                    for(int i=0;i<paramID.length;i++){
                        result[i] = TL1TextBlockParseUtility.getTextBlockParamInstance(tl1TextBlock, paramID[i], paramType[i], indices[i]);
                    }
                    return result;
                }
                catch (Exception e) {
                                 throw e;
                }    
            }else{
                throw new IllegalArgumentException("The length of one of the arrays is inconsistent with the others.Please ensure that all the arrays are of equal length");
            }    
                
            
        }else{
           throw new NullPointerException ("Parameter ID or parameter type or indices cannot be null");
        }
    }


    
    /**
     * <p>This method returns the value of the paramID in this paramInstance
     * If we have the following TL1 response ,
     *
     * TL1 Response Message: .....
     *  System Date = "01-01-01"
     *  System Time = "00-01-00"
     *  param1  : "oiwerue"    &  "3  3.05" & myparam :  "this is myParam instance"
     *  jdhjh dlk kleh  & "sdf kjhghf udhf" & this is 1st paramn value string
     *  xcv dgh: dfhg & "param " & "")" fourth string value
     *
     * The user specifies a <code>paramID</code> :'param1'
     * and
     * an <code>index</code> : '1'
     *
     * Then this method would return 
     * "this is 1st paramn value string".
     *
     * Now this text block has to be interpreted as a set of three paramInstances
     * See another related method getTextBlockParamAsArray(...) which does not
     * consider paramInstances of the text block.
     *
     *
     * </p>
     *
     * @param tl1TextBlock The text block
     * @param paramID The paramid to which the param instances need to be retrieved
     * @paramType The paramType to which the param instances need to be retrieved. Param Type can be of either STRING /OBJECT
     *                  
     * @param index The index of the param instance
     *
     * 
     * @exception NullPointerException if the text block is null
     * @exception ArrayIndexOutOfBoundsException if the index is invalid.
     *
     * @exception Exception if any other error occurs while retrieving param values
     *
     */
    public static String getTextBlockParamInstance(TL1TextBlock tl1TextBlock , String paramID , String paramType , int index) throws NullPointerException , ArrayIndexOutOfBoundsException , Exception{

        String paramValue = null;
        TL1Line tl1Line;
        if (tl1TextBlock != null) {
            try {
                Vector vec = tl1TextBlock.getTL1LineList();
                // The index selects a line of the text block, counting from zero.
                tl1Line =(TL1Line) vec.elementAt(index);
            }catch (ArrayIndexOutOfBoundsException exc) {
                throw new ArrayIndexOutOfBoundsException("The index : "+index+" is invalid.Please give a valid index");
            }catch (NullPointerException nullPointerEx) {
                throw new NullPointerException("The TL1 Lines vector is null");
            }
            if (tl1Line != null) {
                try {
                    paramValue = extractParamFromTL1Line(tl1Line , paramID , paramType);
                }catch (Exception e) {
                    throw e;
                }
            }else {
                // A null value stored at the index is reported separately from an out-of-range
                // index.
                throw new NullPointerException("TL1Line is null for the given index"+index);
            }
        }else {
            throw new NullPointerException("The text block can't be null");
        }
        return paramValue;
    }

    /*
     * This method is invoked internally by getTextBlockParamInstance() and getTextBlockParamAsArray()
     */
    public static String extractParamFromTL1Line(TL1Line tl1Line , String paramID, String paramType) throws Exception {
        try {
            // With "POSITION", paramID holds a zero-based position in the flattened line, e.g. "2"
            // returns the third value; non-numeric text throws NumberFormatException and a
            // position out of range throws ArrayIndexOutOfBoundsException.
            if (paramType.equals("POSITION")) {
                
                int index = Integer.parseInt(paramID);
                Object[] blockArray = getArrayFromTL1Line(tl1Line);
                // The flattened array never holds null, so a missing value comes back as the
                // string "NULL".
                return (String)blockArray[index];
                
            }
            
            Vector vect = tl1Line.getBlock();
            int size = vect.size();
            String tempParamName = null;
            // Any other paramType looks params up by name; the first param whose name equals
            // paramID, matched case-sensitively, wins.
            for (int i = 0 ; i < size ; i++) {
                Object obj = vect.elementAt(i);
                if (obj instanceof Vector) {
                    Vector vector = (Vector) obj;
                    int len = vector.size();
                    for (int j = 0 ; j < len ; j++) {
                        tempParamName = ((TL1Param) vector.elementAt(j)).getName();
                        if (tempParamName != null && tempParamName.equals(paramID)) {
                            return ((TL1Param) vector.elementAt(j)).getParamValueString();
                        }
                    }
                }else {
                    tempParamName = ((TL1Param) vect.elementAt(i)).getName();
                    if (tempParamName != null && tempParamName.equals(paramID)) {
                        return ((TL1Param) vect.elementAt(i)).getParamValueString();
                    }
                }
            }
            // No match gives null; getTextBlockParamAsArray turns it into "NULL" but
            // getTextBlockParamInstance returns it as is.
            return null;
        }catch (Exception e) {
            throw e;
        }
    }
}
