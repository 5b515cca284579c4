/*
 * Shared integer result codes: zero for success, one negative catch-all failure.
 */
package com.melneza.commonss;

public class MelneZa_ErrorCode
{
    public static final int Success = 0;
    public static final int Unknown = -800;
}
