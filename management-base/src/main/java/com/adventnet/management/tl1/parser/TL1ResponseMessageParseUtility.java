package com.adventnet.management.tl1.parser;

import com.adventnet.tl1.message.TL1ResponseMessage;

/**
 * <P>This class defines methods to parse the subcomponents of a TL1ResponseMessage.
 * The methods in this class will return a String, a String array or a set of String arrays.
 * This object can be used by users, who wish to extend the com.adventnet.management.tl1.parser.TL1ResponseFilter
 * class and write custom parsing logic.
 * For example
 *
 *    <properties name =myNotificationProperty propertyClass = "com.adventnet.management.tl1.TL1Property">
 *      <userProperty name =  "MessageIdentifiers" value =
 *        "ParameterId=BUFFNAM:ParameterType=STRING:ParseType=response.textblock.paramblock.param.paraminstance:Index=1/
           ParameterId=BUFFUSED:ParameterType=STRING:ParseType=response.textblock.paramblock.param.paraminstance:Index=1"/>
 *   </properties>
*
* Here, one is interested in specifying that the TL1 Parameter with "ParameterId/Paramter Name == BUFFNAM/BUFFUSED" whose 
* value is at "Index == 1" in the Parameter Instances of the individual paramter block.
*
* What would this Parameter Block look like? It would look like the following,
*
*        TL1 Response Message: ...........
*          Text Block Begin
*             System Date = "01-01-01"
*             System Time = "00-01-00"
*             paramBlock1 = &

*             BUFFNAM: "this is fun?" & "Hi   Why it is?" & "this is param instance 1"
*             paramBlock2 = &
*             BUFFMEM  : "And this is 2nd param instance in the block" & "Working?"& "Working?"
*             paramBlock3 = &
*             SLISVRR  : "And this is 2nd param instance in the block" & "third?"& "fourth value string"
*          Text Block End
*      ........................
*
* Here, the msgIdentifier2 extracts the second paramInstance out of all param instances in the paramBlock containing
* BUFFNAM as the parameter.
* Here, the index starts from zero.
* Hence, msgIdentifier2 picks up
* "BUFFUSED : "        &
* "Working?"& "Working?"".
*
* So, if the TL1Property had msgIdentifier1 and msgIdentifier2 (in that order)
* the getFilteredObject() would return an array of String Objects. Of length two,
* each containing the corresponding paramInstance of BUFFNAM and BUFFUSED.
*
*        </P>
 */

public class TL1ResponseMessageParseUtility {

    /**
     * <p>This method returns the header of the TL1 response message as a String.</p>
     *
     * @param response TL1ResponseMessage object.
     *
     * @return The header of the TL1 response message.
     * @exception NullPointerException if the response message is null. 
     */
    public static String getResponseMessageHeader(TL1ResponseMessage response) throws NullPointerException {
        if (response == null) {
            throw new NullPointerException("Response message can't be null");
        }
        // The header is returned in its own text form; a message without a header throws
        // NullPointerException.
        return response.getHeader().toString();
    }

    /** <p>The TL1 responses may look like the following:
     *
     *  TL1 Response Message: .....
     *    System Date = "01-01-01"
     *    System Time = "00-01-00"
     *    response idgen ID
     *    ;
     *
     *  This method returns a String array of lenght 3 containing the items
     * [Source ID, System Date, System Time].
     *
     * </p>
     *
     * @param response TL1ResponseMessage object
     * @return String array containing the items in the response header.
     *
     * @exception NullPointerException if the response message is null.
     */
    public static String [] getResponseMessageHeaderItems(TL1ResponseMessage response) throws NullPointerException {
        // The item order is fixed: index 0 is the source id, 1 the date and 2 the time.
        if (response == null) {
            throw new NullPointerException("Response message can't be null");
        }
        String [] items = new String[3];
        items[0] = response.getHeader().getSourceId();
        // Date and time are converted with toString, so a header missing either throws
        // NullPointerException.
        items[1] = response.getHeader().getDate().toString();
        items[2] = response.getHeader().getTime().toString();

        return items;
    }

    /**
     * <p>
     *  The TL1 response message looks like
     *  TL1 Response Message: .....
     *  System Date = "01-01-01"
     *  System Time = "00-01-00"
     *   response idgen ID
     *
     *   
     * This method returns the the System ID.
     * </p>
     * 
     * @param response  TL1ResponseMessage object
     *
     * @return System ID in the response message
     *
     * @exception NullPointerException if the response message is null.
     */

    public static String getResponseMessageSID(TL1ResponseMessage response) throws NullPointerException{
        if (response == null) {
            throw new NullPointerException("Response message can't be null");
        }
        // Returned as the header holds it; the value may be null.
        return response.getHeader().getSourceId();
    }

    /**
     * <p>
     *  The TL1 response message looks like
     *  TL1 Response Message: .....
     *  System Date = "01-01-01"
     *  System Time = "00-01-00"
     *   response idgen ID
     *
     *   
     * This method returns the the System Date in the TL1 response message.
     * </p>
     * 
     * @param response  TL1ResponseMessage object
     *
     * @return System Date in the TL1 response message.
     *
     * @exception NullPointerException if the response message is null.
     */
    public static  String getResponseMessageDate(TL1ResponseMessage response) throws NullPointerException {
       if (response == null) {
            throw new NullPointerException("Response message can't be null");
        }
        return response.getHeader().getDate().toString();
    }

    /**
     * <p>
     *  The TL1 response message looks like
     *  TL1 Response Message: .....
     *  System Date = "01-01-01"
     *  System Time = "00-01-00"
     *   response idgen ID
     *
     *   
     * This method returns the the System Time in the TL1 response message.
     * </p>
     * 
     * @param response  TL1ResponseMessage object
     *
     * @return System Time in the TL1 response message.
     *
     * @exception NullPointerException if the response message is null.
     */
    public static  String getResponseMessageTime(TL1ResponseMessage response) throws NullPointerException {
       if (response == null) {
            throw new NullPointerException("Response message can't be null");
        }
        return response.getHeader().getTime().toString();
    }

    /**
     * <p>
     *  The TL1 response message looks like
     *  TL1 Response Message: .....
     *  System Date = "01-01-01"
     *  System Time = "00-01-00"
     *   response idgen ID
     *
     *   
     * This method returns the the ResponseID in the TL1 response message.
     * The ResponseID usually includes the completion code 
     * and the correlation tag.
     * </p>
     * 
     * @param response  TL1ResponseMessage object
     *
     * @return ResponseID in the TL1 response message.
     *
     * @exception NullPointerException if the response message is null.
     */
    public static  String getResponseID(TL1ResponseMessage response) throws NullPointerException {
        if (response == null) {
            throw new NullPointerException("Response message can't be null");
        }
        // The whole response id is returned as one string; use getResponseIDItems or the single
        // getters for its parts.
        return response.getResponseId().toString();
    }

    /**
     * <p>
     *  The TL1 response message looks like
     *  TL1 Response Message: .....
     *  System Date = "01-01-01"
     *  System Time = "00-01-00"
     *   response idgen ID
     *
     *   
     * This method returns the items of the ResponseID in the TL1 response message,
     * the correlation tag and the completion code.
     * </p>
     * 
     * @param response  TL1ResponseMessage object
     *
     * @return An String  array containing [CTag, CompletionCode]
     *
     * @exception NullPointerException if the response message is null.
     */
    public static String [] getResponseIDItems(TL1ResponseMessage response) throws NullPointerException {
        if (response == null) {
            throw new NullPointerException("Response message can't be null");
        }
        // The item order is fixed: index 0 is the correlation tag and 1 the completion code, the
        // reverse of how the id is usually written.
        String [] items = new String[2];
        items[0] = response.getResponseId().getCorrelationTag();
        items[1] = response.getResponseId().getCompletionCode();

        return items;
    }

    /**
     * <p>
     *  The TL1 response message looks like
     *  TL1 Response Message: .....
     *  System Date = "01-01-01"
     *  System Time = "00-01-00"
     *   response idgen ID
     *
     *   
     * This method returns the the Correlation tag in the TL1 response message.
     * </p>
     * 
     * @param response  TL1ResponseMessage object
     *
     * @return Correlation tag in the TL1 response message.
     *
     * @exception NullPointerException if the response message is null.
     */
    public static String getResponseCTag(TL1ResponseMessage response) throws NullPointerException {
        if (response == null) {
            throw new NullPointerException("Response message can't be null");
        }
        return response.getResponseId().getCorrelationTag();
    }

    /**
     * <p>
     *  The TL1 response message looks like
     *  TL1 Response Message: .....
     *  System Date = "01-01-01"
     *  System Time = "00-01-00"
     *   response idgen ID
     *
     *   
     * This method returns the the completion code in the TL1 response message.
     * </p>
     * 
     * @param response  TL1ResponseMessage object
     *
     * @return Completion code in the TL1 response message.
     *
     * @exception NullPointerException if the response message is null.
     */
    public static String getResponseCompletionCode(TL1ResponseMessage response) throws NullPointerException{
        if (response == null) {
            throw new NullPointerException("Response message can't be null");
        }
        return response.getResponseId().getCompletionCode();
    }
}
