/*
 * Extends ServerResponse without adding any fields or methods of its own.
 */
package com.galranex.wawa.model;

public class TalentList extends ServerResponse {
}
