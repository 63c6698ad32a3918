package com.prisania.model.doctor;

/**
 * A doctor's Sunday under schedule/sun: whether the day is open and its timings, in the same form
 * as Mon.
 */
public class Sun extends Mon {
}
