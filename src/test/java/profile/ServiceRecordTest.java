/*
 * Checks that ServiceRecord splits each added "addr/TYPE" string into the bare address and a
 * numeric type, in the order the entries were added.
 */
package profile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A provider's addresses, "addr/TYPE", typed by parseAddress. */
public class ServiceRecordTest {

	@Test
	public void addressTypes() {
		ServiceRecord record = new ServiceRecord();
		String[] added = { "3620555/PLMN", "10.0.0.1/IPv4", "fe80::1/IPv6", "bob@example.org", "10.0.0.2", "10.0.0.3/X25" };
		String[] addresses = { "3620555", "10.0.0.1", "fe80::1", "bob@example.org", "10.0.0.2", "10.0.0.3" };
		for (String address : added) {
			record.addPrimaryAddress(address);
		}
		for (int i = 0; i < added.length; i++) {
			NetworkAddress address = (NetworkAddress) record.getPrimaryAddresses().get(i);
			assertEquals(addresses[i], address.getAddress());
			// Expected types, in order: PLMN 1, IPv4 2, IPv6 3, the mail-style entry 4, the bare
			// address 0, X25 0.
			assertEquals(new byte[] { 1, 2, 3, 4, 0, 0 }[i], address.getType());
		}
		// setAddress is expected to type its address as the list does, so IPv4 gives 2.
		record.setAddress("10.0.0.1/IPv4");
		assertEquals(2, record.getAddress().getType());
	}
}
