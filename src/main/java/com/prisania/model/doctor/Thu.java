package com.prisania.model.doctor;

/**
 * A doctor's Thursday under schedule/thu: whether the day is open and its timings, in the same form
 * as Mon.
 */
public class Thu extends Mon {
}
