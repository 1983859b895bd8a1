/*
 * Wraps a numeric string and parses it again on each numeric call, so invalid text fails only when
 * a value is requested.
 */
package com.brirono.app;

import java.math.BigDecimal;

/**
 * A {@link Number} which is backed by a {@link String} value.
 */
public final class StringNumber extends Number {
  private final String value;

  public StringNumber(String in) {
    this.value = in;
  }

  /**
   * Falls back from int to long to BigDecimal. Example: "3000000000" overflows int, parses as a
   * long and truncates to -1294967296, while "1.5" reaches BigDecimal and gives 1.
   */
  @Override
  public int intValue() {
    try {
      return Integer.parseInt(value);
    } catch (NumberFormatException e) {
      try {
        return (int) Long.parseLong(value);
      } catch (NumberFormatException nfe) {
        return new BigDecimal(value).intValue();
      }
    }
  }

  @Override
  public long longValue() {
    try {
      return Long.parseLong(value);
    } catch (NumberFormatException nfe) {
      return new BigDecimal(value).longValue();
    }
  }

  @Override
  public float floatValue() {
    return Float.parseFloat(value);
  }

  @Override
  public double doubleValue() {
    return Double.parseDouble(value);
  }

  @Override
  public String toString() {
    return value;
  }

  @Override
  public int hashCode() {
    return value.hashCode();
  }

  /**
   * Equality compares the string text, so "1" and "1.0" are unequal.
   */
  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof StringNumber)) {
      return false;
    }
    StringNumber that = (StringNumber) other;
    return this.value == that.value || this.value.equals(that.value);
  }
}
