package xaos;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainTest {

	@Test
	public void loadedMapIsDrawnInItsTileColours() throws Exception {
		TestWorld.load("<box x1='100' y1='100' z1='0' x2='100' y2='100' z2='0' terrain='3' discovered='true'/>");
		TestWorld.render();
		// the closed soil cell at the view point, and an undiscovered one beside it
		assertEquals(0x8b5a2b, TestWorld.pixel(TestWorld.screenX(100, 100) + 32, TestWorld.screenY(100, 100) + 8));
		assertEquals(0x202028, TestWorld.pixel(TestWorld.screenX(101, 101) + 32, TestWorld.screenY(101, 101) + 8));
	}
}
