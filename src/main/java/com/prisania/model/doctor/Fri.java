package com.prisania.model.doctor;

/**
 * A doctor's Friday under schedule/fri: whether the day is open and its timings, in the same form
 * as Mon.
 */
public class Fri extends Mon {
}
