package com.prisania.model.doctor;

/**
 * A doctor's Wednesday under schedule/wed: whether the day is open and its timings, in the same form
 * as Mon.
 */
public class Wed extends Mon {
}
