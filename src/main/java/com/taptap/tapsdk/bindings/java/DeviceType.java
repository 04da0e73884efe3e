/*
 * Lists device kinds with int codes used across the native boundary. With no explicit values, each
 * constant takes the shared counter's next value, so Local is 0, Sandbox 1 and Cloud 2.
 */
package com.taptap.tapsdk.bindings.java;

public enum DeviceType {
  Local,
  Sandbox,
  Cloud;

  private final int value;

  public final int getValue() {
    return value;
  }

  @SuppressWarnings("unchecked")
  public static DeviceType fromValue(int value) {
    DeviceType[] enumValues = DeviceType.class.getEnumConstants();
    if (value < enumValues.length && value >= 0 && enumValues[value].value == value)
      return enumValues[value];
    for (DeviceType enumValue : enumValues) if (enumValue.value == value) return enumValue;
    throw new IllegalArgumentException("No enum " + DeviceType.class + " with value " + value);
  }

  @SuppressWarnings("unused")
  private DeviceType() {
    this.value = DeviceTypeCounter.nextValue++;
  }

  @SuppressWarnings("unused")
  private DeviceType(int swigValue) {
    this.value = swigValue;
    DeviceTypeCounter.nextValue = swigValue+1;
  }

  @SuppressWarnings("unused")
  private DeviceType(DeviceType swigEnum) {
    this.value = swigEnum.value;
    DeviceTypeCounter.nextValue = this.value+1;
  }

  private static class DeviceTypeCounter {
    private static int nextValue = 0;
  }
}
