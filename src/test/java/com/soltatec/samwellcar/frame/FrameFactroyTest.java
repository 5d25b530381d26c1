/*
 * Builds head-unit frames by hand with frame() and checks what FrameFactroy.getFrameFromByte does
 * with them: bad frames give null, and a coordinate frame's fields are decoded.
 * ScreenCapServiceTest imports frame() to feed such frames into the accessory file.
 */
package com.soltatec.samwellcar.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameFactroyTest {
	/** Head-unit frame: head 55 FF, group at 6, data at 7, payload, checksum, tail FF 55. */
	public static byte[] frame(int group, int data, int... payload) {
		// Eight header bytes, the payload, the checksum, then the two-byte tail. For example, a
		// 6-byte payload gives 17 bytes, with the checksum at index 14.
		byte[] f = new byte[8 + payload.length + 3];
		f[0] = 0x55;
		f[1] = (byte) 0xFF;
		f[6] = (byte) group;
		f[7] = (byte) data;
		for (int i = 0; i < payload.length; i++) {
			f[8 + i] = (byte) payload[i];
			// The checksum is the byte sum of the payload, wrapping modulo 256; payload
			// 5,1,0,0,0,0 gives 6.
			f[8 + payload.length] += (byte) payload[i];
		}
		f[f.length - 2] = (byte) 0xFF;
		f[f.length - 1] = 0x55;
		return f;
	}

	@Test
	public void malformedFramesAreDropped() {
		// Head and tail are right, but seven bytes is too short for the header.
		assertNull(FrameFactroy.getFrameFromByte(new byte[] { 0x55, (byte) 0xFF, 4, 2, 0, (byte) 0xFF, 0x55 }));
		byte[] wrongHead = frame(4, 2, 5, 1, 0, 0, 0, 0);
		wrongHead[1] = 0x55;
		assertNull(FrameFactroy.getFrameFromByte(wrongHead));
		byte[] wrongTail = frame(4, 2, 5, 1, 0, 0, 0, 0);
		wrongTail[wrongTail.length - 1] = (byte) 0xFF;
		assertNull(FrameFactroy.getFrameFromByte(wrongTail));
		// A correct head, tail and checksum are not enough: group 3, and data 9 under group 4,
		// both give null.
		assertNull(FrameFactroy.getFrameFromByte(frame(3, 2, 5, 1, 0, 0, 0, 0)));
		assertNull(FrameFactroy.getFrameFromByte(frame(4, 9, 5, 1, 0, 0, 0, 0)));
		// Too short for its payload: a key frame needs bytes 8 to 13.
		assertNull(FrameFactroy.getFrameFromByte(frame(4, 2, 5)));
	}

	@Test
	public void coordinateFieldsAreUnsignedLittleEndianAndTimeStampTakesBytes17To20() {
		AMESCoordinateFrame f = (AMESCoordinateFrame) FrameFactroy.getFrameFromByte(
				frame(4, 1, 0x10, 0x27, 0x10, 0x27, 0xC8, 0, 0, 0, 0, 0x81, 0x02, 0x03, 0x04));
		assertEquals(200, f.getXCoordinate());
		assertEquals(0x04030281, f.getTimeStamp());
	}
}
