/*
 * Reasons a failed purchase reports; in the tests, unregistered items and pending purchases both
 * get ERROR_UNKNOWN.
 */
package com.hg.framework.manager.billing;

/**
 * Why a purchase failed.
 */
public enum BillingError {
	ERROR_UNKNOWN,
	ERROR_DEVELOPER_ERROR,
	ERROR_ITEM_ALREADY_OWNED,
	ERROR_ITEM_NOT_OWNED,
	ERROR_ITEM_UNAVAILABLE,
	ERROR_USER_CANCELED
}
