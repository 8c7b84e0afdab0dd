/*
 * Wraps a possibly null value inside an always non-null object.
 */
package com.valmefen.app.stay.rxExtension

class NullableObject<T>(val value: T?)
