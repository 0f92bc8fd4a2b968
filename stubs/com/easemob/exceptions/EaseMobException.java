// Stand-in for the EaseMob chat SDK (not served): the SDK's checked exception.
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	public EaseMobException(String message) {
		super(message);
	}
}
