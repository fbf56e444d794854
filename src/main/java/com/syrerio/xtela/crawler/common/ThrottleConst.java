/*
 * Each flag is a distinct power of two, so options combine with | and are tested with &.
 */
package com.syrerio.xtela.crawler.common;

public final class ThrottleConst
{
	public static final int REPORT_VIOLATIONS = 1;
	public static final int REPORT_HISTORICAL = 1 << 1;
	public static final int HANDLE_NONPARSABLE = 1 << 2;
	public static final int HANDLE_PARSABLE = 1 << 3;
}
