package com.prisania.model.doctor;

/**
 * A doctor's Tuesday under schedule/tue: whether the day is open and its timings, in the same form
 * as Mon.
 */
public class Tue extends Mon {
}
