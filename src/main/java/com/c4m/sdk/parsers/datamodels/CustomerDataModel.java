/*
 * Response wrapper holding one User under the Customer field.
 */
package com.c4m.sdk.parsers.datamodels;

public class CustomerDataModel {

	public User Customer;

	public CustomerDataModel(User customer) {
		Customer = customer;
	}

}
