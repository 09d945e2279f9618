/*
 * Declares an empty response type with no fields or behaviour.
 */
package com.ixmenia.kuaibu.network;

public class BaseResponse  {
}
