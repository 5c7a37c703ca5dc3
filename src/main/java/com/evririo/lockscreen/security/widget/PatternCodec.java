/*
 * Encodes a lock pattern as one byte per cell (row * 3 + column) inside a UTF-8 string, decodes
 * that string back into cells, and produces lowercase hex SHA-512 digests of either an encoded
 * pattern or any string. hashCells runs cellsToString first, so a pattern's hash is the digest of
 * its byte encoding. Every method is static and the constructor is private, so the class is never
 * instantiated. Charset or algorithm failures return an empty list or empty string instead of
 * throwing.
 */
package com.evririo.lockscreen.security.widget;

import com.evririo.lockscreen.security.widget.LockPatternView.Cell;
import com.google.common.collect.Lists;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

/**
 * Converts patterns of {@link LockPatternView} to strings
 * and to SHA-512 hash strings.
 */
public class PatternCodec {
    private static final String className = PatternCodec.class.getName();
    
    private PatternCodec() {
    }
    /**
     * Convert a string to a {@link List} of {@link Cell}s.
     * @param cells string of list of {@link Cell}s.
     * @return A list of {@link Cell}s.
     */
    public static List<Cell> toCells(String cells) {
        List<Cell> result = Lists.newArrayList();
        byte[] bytes;
        try {
            bytes = cells.getBytes("UTF-8");
        } catch(UnsupportedEncodingException e) {
            return result;
        }
        for (int i=0;i<bytes.length;i++) {
            byte one_cell = bytes[i];
            // Reverses the encoding of cellsToString: byte 7 gives row 7 / 3 = 2 and column 7 % 3
            // = 1. Bytes outside 0 to 8 yield coordinates off a three-by-three grid, and these are
            // passed to Cell.of unchanged.
            result.add(Cell.of(one_cell / 3, one_cell % 3));
        }
        
        return result;
    }
    
    
    /**
     * Convert a {@link List} of {@link Cell} to string.
     * @param cells A list of {@link Cell}s.
     * @return string of list of {@link Cell}s.
     */
    public static String cellsToString(List<Cell> cells) {
        // A null list encodes as an empty string, and hashCells then hashes that empty input
        // rather than failing.
        if (cells==null) {
            return "";
        }
        final int listSize = cells.size();
        byte[] bytes = new byte[listSize];
        for (int i=0;i<listSize;i++) {
            Cell cell = cells.get(i);
            // For rows and columns 0 to 2 the values run 0 to 8, which are single-byte in UTF-8,
            // so the string decodes back to the same bytes in toCells.
            bytes[i] = (byte)(cell.row * 3 + cell.column); 
        }
        String result = "";
        try {
            result = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return result;
        }
        return result;
    }
    
    /**
     * Returns the SHA-512 of the pattern's encoded form as lowercase hex, or an empty string if
     * the algorithm or charset is unavailable.
     */
    public static String hashCells(List<Cell> cells) {
        String result = "";
        try {
            MessageDigest digest = MessageDigest
                    .getInstance("SHA-512");

            digest.update(cellsToString(cells)
                    .getBytes("UTF-8"));

            byte[] digestBytes = digest.digest();

            // Signum 1 makes the digest a non-negative number, so the hex output never starts with
            // a minus sign.
            BigInteger bi = new BigInteger(1, digestBytes);

            // Zero-pads to twice the byte count (128 digits for SHA-512's 64 bytes), because
            // BigInteger drops leading zero bytes.
            String hashtext = String.format((Locale) null, "%0"
                    + (digestBytes.length * 2) + "x", bi);
            result = hashtext.toLowerCase();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
        }
        return result;
    }
    
    /**
     * Same digest and formatting as hashCells, applied to the raw UTF-8 bytes of the string; a
     * null argument throws outside the try.
     */
    public static String hashString(String str) {
        String result = "";
        try {
            MessageDigest digest = MessageDigest
                    .getInstance("SHA-512");

            digest.update(str.getBytes("UTF-8"));

            byte[] digestBytes = digest.digest();

            BigInteger bi = new BigInteger(1, digestBytes);

            String hashtext = String.format((Locale) null, "%0"
                    + (digestBytes.length * 2) + "x", bi);
            result = hashtext.toLowerCase();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
        }
        return result;
    }
}
