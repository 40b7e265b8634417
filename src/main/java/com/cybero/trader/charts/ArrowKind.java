/*
 * Kinds of chevron marker; `ArrowElement` draws nothing for `Unknown`.
 */
package com.cybero.trader.charts;

public enum ArrowKind {
    Unknown,
    UpArrow,
    DownArrow,
}
