package com.prisania.model.doctor;

/**
 * A doctor's Saturday under schedule/sat: whether the day is open and its timings, in the same form
 * as Mon.
 */
public class Sat extends Mon {
}
