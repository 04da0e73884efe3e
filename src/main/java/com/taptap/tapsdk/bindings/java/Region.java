/*
 * Maps regions to int codes read from native getters when the enum class initializes, so the codes
 * need not match declaration order.
 */
package com.taptap.tapsdk.bindings.java;

public enum Region {
  CN(TapSDKJNI.Region_CN_get()),
  Global(TapSDKJNI.Region_Global_get()),
  RND(TapSDKJNI.Region_RND_get());

  private final int value;

  public final int getValue() {
    return value;
  }

  @SuppressWarnings("unchecked")
  public static Region fromValue(int value) {
    Region[] enumValues = Region.class.getEnumConstants();
    if (value < enumValues.length && value >= 0 && enumValues[value].value == value)
      return enumValues[value];
    for (Region enumValue : enumValues) if (enumValue.value == value) return enumValue;
    throw new IllegalArgumentException("No enum " + Region.class + " with value " + value);
  }

  @SuppressWarnings("unused")
  private Region() {
    this.value = RegionCounter.nextValue++;
  }

  @SuppressWarnings("unused")
  private Region(int swigValue) {
    this.value = swigValue;
    RegionCounter.nextValue = swigValue+1;
  }

  @SuppressWarnings("unused")
  private Region(Region swigEnum) {
    this.value = swigEnum.value;
    RegionCounter.nextValue = this.value+1;
  }

  private static class RegionCounter {
    private static int nextValue = 0;
  }
}
