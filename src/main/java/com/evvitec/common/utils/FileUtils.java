/*
 * Static helpers that read streams and files into bytes or strings, and write strings or bytes to
 * files. The string readers first read everything as bytes, then decode with the named charset,
 * defaulting to UTF-8. The file readers size their buffer from the file length and fill it through
 * StreamUtils. The writers create or replace the named file with the given content.
 */
package com.evvitec.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    /**
     * The private constructor keeps this static-only class from being instantiated.
     */
    private FileUtils() {
    }

    /**
     * Reads a stream to its end and returns a byte array.
     * 
     * @param is
     * @throws IOException
     */
    public final static byte[] readStreamAsBytes(InputStream is)
        throws IOException {
        // Reads until end of stream; the stream is left open for the caller to close.
        return is.readAllBytes();
    }

    /**
     * Reads a stream as a String assuming it is an UTF-8 character set.
     * 
     * @param reader
     * @throws IOException
     */
    public final static String readStreamAsString(InputStream reader)
        throws IOException {
        return readStreamAsString(reader, "UTF-8");
    }

    /**
     * Reads a stream as a String using a user provided character set.
     * 
     * @param is
     * @param charset
     * @throws IOException
     */
    public final static String readStreamAsString(InputStream is, String charset)
        throws IOException {
        byte[] data = readStreamAsBytes(is);
        // An unknown charset name makes the String constructor throw UnsupportedEncodingException,
        // which is an IOException.
        return new String(data, charset);
    }

    /**
     * Reads a file and returns a byte array. in full
     * 
     * @param f
     * @throws IOException
     */
    public final static byte[] readFileAsBytes(File f) throws IOException {
        InputStream reader = new FileInputStream(f);
        // The buffer is sized from File.length at call time, and readFullArrayFromStream throws
        // EOFException if fewer bytes arrive; bytes beyond that size are not read.
        byte[] result = new byte[(int) f.length()];

        StreamUtils.readFullArrayFromStream(reader, result);

        reader.close();
        return result;
    }

    /**
     * Reads a file name and returns a byte array. in full
     * 
     * @param fileName
     * @throws IOException
     */
    public final static byte[] readFileAsBytes(String fileName)
        throws IOException {
        return readFileAsBytes(new File(fileName));
    }

    /**
     * Reads a file as a String assuming it is a UTF-8 Character set
     * 
     * @param fileName
     * @throws IOException
     */
    public final static String readFileAsString(String fileName)
        throws IOException {
        return readFileAsString(fileName, "UTF-8");
    }

    /**
     * Reads a file as a String using your provided character set
     * 
     * @param fileName
     * @param charset
     * @throws IOException
     */
    public final static String readFileAsString(String fileName, String charset)
        throws IOException {
        byte[] bytes = readFileAsBytes(fileName);
        return new String(bytes, charset);
    }

    /** Saves a string.
     * 
     * @param fileName
     * @param contents
     * @throws IOException
     */
    public final static void saveFile(String fileName, String contents) throws IOException{
        saveFile( fileName, contents,  "UTF-8");       
    }
    /** Saves a string using a character set of your choice.
     * 
     * @param fileName
     * @param contents
     * @param charSet
     * @throws IOException
     */
    public final static void saveFile(String fileName, String contents, String charSet) throws IOException{
        FileOutputStream f = new FileOutputStream(fileName);
        // The string is encoded with charSet before writing, so the file holds exactly those
        // bytes, with no byte order mark added.
        f.write(contents.getBytes(charSet));
        f.close();
    }
    /** Save a binary file from a byte array
     * 
     * @param fileName
     * @param bytes
     * @throws IOException
     */
    public final static void saveFile(String fileName, byte[] bytes) throws IOException{
        FileOutputStream f = new FileOutputStream(fileName);
        f.write(bytes);
        f.close();
    }

}
