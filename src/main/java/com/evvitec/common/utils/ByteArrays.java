/*
 * Static helpers that build new byte arrays from existing ones: slicing, resizing, left padding,
 * copying, joining and XOR. Each returns a fresh array rather than changing its input, except
 * padAtLeft, which hands back the same array when it is already long enough.
 */
package com.evvitec.common.utils;

/**
 *  This contains a bunch of functions for manipulating byte arrays
 *  
 */
public abstract class ByteArrays {

    /**
     * Return a sub array from a given index and length
     * 
     * @param array
     * @param index
     * @param length
     */
    public static byte[] extract(byte[] array, int index, int length) {
        // A negative index is clamped to 0 and the length is shortened by the same amount, so
        // extract(a, -2, 5) takes the first 3 bytes.
        if (index < 0) {
            length += index;
            index = 0;
        }
        if (index > array.length) {
            index = array.length;
        }
        // The length is capped at the bytes left after index; for a 10-byte array, index 8 and
        // length 5 give a 2-byte result.
        byte[] result = new byte[Math.min(array.length - index, length)];
        System.arraycopy(array, index, result, 0, result.length);
        return result;
    }

    /**
     * Return a subarray from a given index to the end
     * 
     * @param array
     * @param index
     */
    public static byte[] extract(byte[] array, int index) {
        // Out-of-range indexes are clamped, so a negative index copies the whole array and an
        // index past the end gives an empty array.
        if (index < 0) {
            index = 0;
        }
        if (index > array.length) {
            index = array.length;
        }
        byte[] result = new byte[array.length - index];
        System.arraycopy(array, index, result, 0, result.length);
        return result;
    }

    /**
     * Resize the array to the specified length.
     * 
     * This function only truncates or pads the array with zeros on the right
     * hand side.  If padding is required to the left of the values,
     * call ByteArrays.padAtLeft(byte[], int).
     * 
     * @param data  The array to trim or pad.
     * @param length The size of the array to return.
     * @return The trimmed or padded array.
     */
    public static byte[] resize(byte[] data, int length) {
        // Bytes past the old length stay zero; resizing {1,2} to 4 gives {1,2,0,0}, and resizing
        // it to 1 gives {1}.
        byte[] result = new byte[length];
        System.arraycopy(data, 0, result, 0, Math.min(data.length, length));
        return result;    

    }
    /**
     * pads a byte array at the most left element to meet the length specification
     * 
     * @param data
     * @param padLength  length to pad to
     */
    public static byte[] padAtLeft(byte[] data, int padLength) {
        // Returns the input itself, not a copy, when no padding is needed, so a caller that
        // changes the result also changes its argument.
        if (data.length >= padLength){
            return data;
        }
        byte[] result = new byte[padLength];
        // Data is copied to the right end, leaving zeros in front; {1,2} padded to 4 gives
        // {0,0,1,2}.
        System.arraycopy(data, 0, result, (result.length - data.length), data.length);
        return result;
    }
    /**
     * Return a copy of the array passed in
     * 
     * @param data
     */
    public static byte[] copy(byte[] data) {
        if (data == null) {
            return null;
        }
        byte[] result = new byte[data.length];
        System.arraycopy(data, 0, result, 0, data.length);
        return result;
    }
    
    /**
     * Concatenate the given byte arrays.  If nulls are passed in, they are ignored.
     *  
     * @param data
     */
    public static byte[] concat(byte[]... data) {
        int totalLen = 0;
        for (byte[] b : data){
            if (b != null){
                totalLen += b.length;
            }
        }
        byte[] result = new byte[totalLen];
        int pos = 0;
        for (byte[] b : data){
            if (b != null){
                System.arraycopy(b,0,result,pos,b.length);
                pos+=b.length;
            }
        }
        return result;
    }
    
    /**
     * XOR the first array with all the other given arrays.
     * 
     * @param data1
     * @param data
     * @throws IllegalArgumentException  if the arrays are of different lengths.
     */
    public static byte[] xor(byte[] data1, byte[] ... data) throws IllegalArgumentException {
        // Starts from a copy so data1 is never changed. Each later array is XORed in turn, and
        // every one must match data1's length.
        byte[] result = copy(data1);
        for (byte[] b : data){
            if (b.length != result.length){
                throw new IllegalArgumentException("Cannot XOR byte-arrays of different lengths: " + result.length +" and "+b.length);
            }
            for (int i = 0; i < b.length; i++){
                result[i] = (byte)(result[i] ^ b[i]);
            }
        }
        return result;        
    }

}
