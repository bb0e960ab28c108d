package de.gu.prigital.util;

/**
 * This class implements rational numbers, i.e. fractions between two integer numbers.
 */
public class Rational {
  private long num;
  private long denom;

  /**
   * Creates an instance of Rational, requires a double value (base 10).
   *
   * @param n real number (base 10)
   */
  public Rational(double n) {
    String s = String.valueOf(n);
    // Counts the digits after the '.' in the decimal text. For example, "0.25" has 2.
    int digitsDec = s.length() - 1 - s.indexOf('.');

    // shift all decimal places into the numerator
    long denominator = 1;
    for (int i = 0; i < digitsDec; i++) {
      n *= 10;
      // The denominator is 10 to the power of the digit count held in a long, so it fits up to
      // 18 decimal digits.
      denominator *= 10;
    }

    // Rounding absorbs binary error from the repeated multiplication. For example, 0.29 * 100 may
    // come out as 28.999....
    long numerator = Math.round(n);
    long gcd = greatestCommonDivisor(numerator, denominator);

    // Reduced to lowest terms. For example, 25/100 with a divisor of 25 becomes 1/4.
    num = numerator / gcd;
    denom = denominator / gcd;
  }

  @Override
  public String toString() {
    return String.valueOf(num) + "/" + String.valueOf(denom);
  }

  /**
   * Calculates the greatest common divisor of two numbers, which is used to calculate rational numbers.
   *
   * @param a first number
   * @param b second number
   */
  public static long greatestCommonDivisor(long a, long b) {
    // This is Euclid's algorithm, and gcd(a, 0) is a. For example, gcd(25, 100) becomes gcd(100,
    // 25), then gcd(25, 0), which is 25.
    return b != 0 ? greatestCommonDivisor(b, a % b) : a;
  }

  public long getDenominator() {
    return denom;
  }

}
