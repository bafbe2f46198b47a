/*
 * Turns a drawn pattern into a lowercase hex SHA-1 digest, so patterns can be stored and compared
 * as strings.
 */
package com.cyverio.applock.utills;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class LockPatternUtils {

    /** The SHA-1 of the pattern's cells, one byte a cell (row * 3 + column), as a hex string. */
    public static String patternToSha1(List<LockPatternView.Cell> pattern) {
        // Each cell maps to a number from 0 to 8; for example, row 1, column 2 gives 5, so the
        // pattern 0,1,2,5 hashes the four bytes {0,1,2,5}.
        byte[] bytes = new byte[pattern.size()];
        for (int i = 0; i < bytes.length; i++) {
            LockPatternView.Cell cell = pattern.get(i);
            bytes[i] = (byte) (cell.row * 3 + cell.column);
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this path means a broken runtime, not bad
            // input.
            throw new IllegalStateException(e);
        }
    }
}
