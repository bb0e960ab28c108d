/*
 * Rational built from a double keeps the decimal digits and reduces the fraction, so 0.25 is
 * 25/100 reduced to 1/4.
 */
package de.gu.prigital.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RationalTest {

    @Test
    public void reducesDecimalsToLowestTerms() {
        assertEquals("1/4", new Rational(0.25).toString());
        assertEquals("3/2", new Rational(1.5).toString());
        assertEquals("29/100", new Rational(0.29).toString());
        assertEquals(1, new Rational(2.0).getDenominator());
        // 1.0/3 prints as sixteen threes. This numerator has no factor of 2 or 5, so nothing
        // cancels with 10^16.
        assertEquals("3333333333333333/10000000000000000", new Rational(1.0 / 3).toString());
    }
}
