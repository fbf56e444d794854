/*
 * Stand-in for the maker's ErrorEventMulticaster (com.syrerio.xtela.core.appsupport),
 * which can't be had. WebCrawler only declares a field of this type.
 */
package com.syrerio.xtela.core.appsupport.parser.sax.util;

public class ErrorEventMulticaster
{
}
