package com.adventnet.management.mstransport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 *
 * MsPDU is the class for Main Socket PDU used in the Transport.
 * It is used to Hold
 *  <BR>
 * 1. The Type of the message whether(SYNC,ASYNC,KEEPALIVE,CLOSE)
 * <BR>
 * 2. The Request ID For each MsPDU
 * <BR>
 * 3. The data bytes
 * <BR>
 * <BR>
 * MsPDUs are used in the Transport to Send the data between the 
 * client and server.
 * <BR>
**/

public class MsPDU implements Serializable {
    public static final int OP_SYNC = 0;
    public static final int OP_ASYNC = 1;
    public static final int OP_KEEP_ALIVE = 2;
    public static final int OP_CLOSE = 3;
    public byte dataBytes[] = null;
    public int mesgType = 0;
    public int mcReqID = 0;

    public MsPDU( int  iType, byte recvByteStr[], int iReqID) {
	dataBytes = recvByteStr;
	mesgType = iType;
	mcReqID = iReqID;
    }

    public static MsPDU deSerializeMsPDU(byte data[]) throws Exception {
	ByteArrayInputStream ba = null;
	ObjectInputStream oIn = null;
	ba = new ByteArrayInputStream(data);
	oIn = new ObjectInputStream(ba) {
		protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		    if (!MsPDU.class.getName().equals(desc.getName()))
			throw new InvalidClassException(desc.getName(), "Unexpected class in PDU stream");
		    return super.resolveClass(desc);
		}

		protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
		    throw new InvalidClassException("Unexpected proxy class in PDU stream");
		}
	    };
	return ((MsPDU)oIn.readObject());
    }
    
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        mesgType = ois.readInt();
        mcReqID = ois.readInt();
        int len = ois.readInt();
        dataBytes = new byte[len];
        ois.readFully(dataBytes,0,len);
    }


    public static byte[] serializeMsPDU(MsPDU mpdu) throws Exception {
	ByteArrayOutputStream ba = null;
	ObjectOutputStream oOut = null;
	byte retVal [] = null;
	int rLength = mpdu.dataBytes.length;
	/* ((length int) + dataBytes byte[length] + (mesgType int) + (mcReqID int)) */
	ba = new ByteArrayOutputStream(4+rLength+4+4);

	oOut = new ObjectOutputStream(ba);
	
	oOut.writeObject(mpdu);
	retVal = ba.toByteArray();
	ba.reset();
	ba.close();
	return retVal;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
	out.writeInt(mesgType);
	out.writeInt(mcReqID);
	int dataLength = dataBytes.length;
	out.writeInt(dataLength);
	out.write(dataBytes,0,dataLength);
    }
}
