/*
 * Empty type that declares no fields or methods.
 */
package com.dalretec.free.data;

public class PublishParam {
}
