/*
 * Event class with no fields, so only its type carries meaning.
 */
package com.galberex.cn.event;

public class CartEvent {

}
