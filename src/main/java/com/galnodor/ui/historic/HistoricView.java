package com.galnodor.ui.historic;

/**
 * Three state methods with no arguments: empty, hidden or shown.
 */
public interface HistoricView {
    void showHistoryEmpty();

    void hideHistory();

    void showHistory();

}
