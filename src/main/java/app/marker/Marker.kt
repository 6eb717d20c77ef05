/*
 * Declares an empty interface with no members, so any type can implement it without adding code.
 */
package app.marker

interface Marker
