/*
 * Remote source of passwords; getPassword takes no arguments.
 */
package com.bridatro.acs.api;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface PasswordGeneratorService extends Remote {

	public String getPassword() throws RemoteException;
}
