/*
 * Pins Helper.isValidCpf to the check-digit rule with punctuation ignored, and to its refusal of
 * repeated digits, one excluded sequence and a ten-digit input.
 */
package br.org.fenmetor.contracaixadois;

import static org.junit.Assert.*;

import org.junit.Test;

public class HelperTest {

    @Test
    public void cpfCheckDigitsDecide() {
        assertTrue(Helper.isValidCpf("529.982.247-25"));
        assertFalse(Helper.isValidCpf("52998224735"));
        assertFalse(Helper.isValidCpf("52998224724"));
        // remainders 0 and 1 call for the digit 0
        assertTrue(Helper.isValidCpf("98765432100"));
        assertFalse(Helper.isValidCpf("98765432110"));
        assertFalse(Helper.isValidCpf("9876543210"));
    }

    @Test
    public void repeatedDigitsAndTheExcludedSequenceAreRefused() {
        assertFalse(Helper.isValidCpf("111.111.111-11"));
        assertFalse(Helper.isValidCpf("00000000000"));
        // Refused although its check digits fit the rule, so this exclusion is separate from the
        // digit test.
        assertFalse(Helper.isValidCpf("123.456.789-09"));
    }
}
