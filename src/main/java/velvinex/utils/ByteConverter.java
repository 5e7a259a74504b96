/*
 * Converts boxed values to and from big-endian byte arrays, using DataOutputStream and
 * DataInputStream for numbers and dates, Java serialization for arbitrary objects and one-byte
 * arrays for booleans. Each xToBytes method has a bytesToX counterpart that reads the same layout
 * from the start of the array: 4 bytes for int and float, 8 for long, double and Date. The Bits
 * pair builds the same 4-byte int layout with shifts instead of streams.
 */
package velvinex.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Date;

public class ByteConverter {
    /**
     * booleanToBytes hands out these shared arrays themselves, not copies.
     */
    static final byte[] TRUE_BYTES = {1};
    static final byte[] FALSE_BYTES = { 0 };

    public static byte[] booleanToBytes(Boolean value) {
        // A null Boolean throws NullPointerException on unboxing.
        if (value.booleanValue()) {
            return TRUE_BYTES;
        }
        return FALSE_BYTES;
    }

    public static Boolean bytesToBoolean(byte[] bytes) {
        // Only an array equal to {1} is TRUE; {2}, an empty array or null all give FALSE.
        if (Arrays.equals(bytes, TRUE_BYTES)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    public static Integer bytesToInteger(byte[] bytes) throws IOException {
        return new Integer(bytesToInt(bytes));
    }

    public static int bytesToInt(byte[] bytes) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        DataInputStream dis = new DataInputStream(bais);
        // Reads the first four bytes big-endian, so {0,0,1,0} gives 256; extra bytes are ignored
        // and fewer than four throw EOFException.
        return dis.readInt();
    }

    public static Long bytesToLong(byte[] bytes) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        DataInputStream dis = new DataInputStream(bais);
        return new Long(dis.readLong());
    }

    public static Float bytesToFloat(byte[] bytes) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        DataInputStream dis = new DataInputStream(bais);
        return new Float(dis.readFloat());
    }

    public static Double bytesToDouble(byte[] bytes) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        DataInputStream dis = new DataInputStream(bais);
        return new Double(dis.readDouble());
    }

    public static Date bytesToDate(byte[] bytes) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        DataInputStream dis = new DataInputStream(bais);
        // The eight bytes are milliseconds since the epoch, as written by dateToBytes.
        return new Date(dis.readLong());
    }

    public static Object bytesToObject(byte[] bytes) throws Exception {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        ObjectInputStream ois = new ObjectInputStream(bais);
        // The stream must begin with a serialization header, as objectToBytes writes, and the
        // object's class must be loadable here.
        return ois.readObject();
    }

    public static byte[] integerToBytes(Integer i) throws IOException {
        return intToBytes(i.intValue());
    }

    public static byte[] intToBytes(int i) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeInt(i);
        dos.flush();
        return baos.toByteArray();
    }
    
    public static Integer bytesToIntegerBits(byte[] b) {
        // b[0] is left unmasked so its sign fills the top bits, while the others are masked to
        // stop sign extension: {-1,-1,-1,-2} gives -2. Fewer than four bytes throws
        // ArrayIndexOutOfBoundsException.
        return new Integer(b[0] << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8
                | (b[3] & 0xff));    	
    }
    
    public static byte[] integerToBytesBits(Integer intInteger) {
    	int i = intInteger.intValue();
    	// Each cast keeps the low eight bits of its shift, so 256 becomes {0,0,1,0}, the same
    	// bytes intToBytes writes.
    	return new byte[] {
                (byte) (i >> 24), (byte) (i >> 16), (byte) (i >> 8), (byte) i
        };
    }

    
    public static byte[] longToBytes(Long l) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeLong(l.longValue());
        dos.flush();
        return baos.toByteArray();
    }

    public static byte[] floatToBytes(Float f) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        // Writes the float's IEEE 754 bit pattern as four bytes, which bytesToFloat reverses.
        dos.writeFloat(f.floatValue());
        dos.flush();
        return baos.toByteArray();
    }

    public static byte[] doubleToBytes(Double d) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeDouble(d.doubleValue());
        dos.flush();
        return baos.toByteArray();
    }

    public static byte[] dateToBytes(Date d) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        // Only the millisecond value is stored, so bytesToDate restores an equal Date.
        dos.writeLong(d.getTime());
        dos.flush();
        return baos.toByteArray();
    }

    public static byte[] objectToBytes(Object object) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        // The object graph must be Serializable, otherwise writeObject throws
        // NotSerializableException.
        oos.writeObject(object);
        return baos.toByteArray();
    }

}
