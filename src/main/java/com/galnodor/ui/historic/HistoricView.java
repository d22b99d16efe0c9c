package com.galnodor.ui.historic;

/**
 * Three state methods with no arguments: empty, connection error or end of history.
 */
public interface HistoricView {
    void showHistoryEmpty();

    void showConnectionError();

    void showHistoryEnd();

}
