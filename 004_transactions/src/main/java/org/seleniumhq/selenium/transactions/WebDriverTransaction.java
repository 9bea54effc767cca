package org.seleniumhq.selenium.transactions;

/**
 * A transaction that {@link TransactionListener}s are notified of when it starts and finishes.
 */
public class WebDriverTransaction {
}
