/*
 * Checks for an RMI registry on port 10123. getRegistry only builds a stub, so list() makes the
 * first remote call, and its failure leads to creating a registry there.
 */
package com.renmeno.tmaxrbac.test;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

public class LegacyTest {
	public static void main(String[] args) {
		try {
			Registry registry = LocateRegistry.getRegistry(10123);
			System.out.println(registry);
			registry.list();
		} catch (RemoteException e) {
			// no registry reachable on the port: start one
			try {
				LocateRegistry.createRegistry(10123);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}
}
