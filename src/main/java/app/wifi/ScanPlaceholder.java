/*
 * Empty package-private class with no fields or methods.
 */
package app.wifi;

class ScanPlaceholder {
}
