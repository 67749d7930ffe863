/*
 * Empty type with no members; Widget skips its own paint whenever a Marker delegate is set.
 */
package ui.com;

public interface Marker {
}
