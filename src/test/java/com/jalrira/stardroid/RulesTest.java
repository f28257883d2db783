package com.jalrira.stardroid;

import com.jalrira.bluetoothchat.InputBuffer;
import com.jalrira.skymap.CalcStarPos;
import com.jalrira.skymap.StarObjInfo;
import com.jalrira.skymap.orbitalelements.CometElements;
import com.jalrira.skymap.orbitalelements.MPCInfo;
import com.jalrira.skymap.orbitalelements.PlanetElements;
import com.jalrira.skymap.tools.ParseStarmapCSV;

import org.junit.Test;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules the jobs rest on: positions, orbital elements, the lists, the servers' answers, the serial buffer.
 */
public class RulesTest extends AppTest {
	@Test
	public void calcStarPosConvertsTimesAndCoordinates() {
		assertEquals(2451545.0, CalcStarPos.getJulianDay(2000, 1, 1, 12, 0, 0), 1e-9);
		assertEquals(35.0, CalcStarPos.getStarRaDec(app, 35.0, 139.0, 123.0, 90.0)[CalcStarPos.DEC], 1e-9);	//the zenith
		double[] altAz = CalcStarPos.getStarAltiAzim(app, 35.0, 139.0, 10.0, 20.0);
		double[] raDec = CalcStarPos.getStarRaDec(app, 35.0, 139.0, altAz[CalcStarPos.AZIMUTH], altAz[CalcStarPos.ALTITUDE]);
		assertEquals(10.0, raDec[CalcStarPos.RA], 0.01);
		assertEquals(20.0, raDec[CalcStarPos.DEC], 0.01);

		//Mars at its 2020 opposition, 2020-10-14 0h UT: RA 1h21.3m, Dec +5°20' (VSOP87)
		PlanetElements mars = new PlanetElements(1.52371034, 0.09339410, 1.84969142, -4.55343205, -23.94362959, 49.55953891,
				0.00001847, 0.00007882, -0.00813131, 19140.30268499, 0.44441088, -0.29257343);
		double[] pos = CalcStarPos.getPlanetPos(mars, 2020, 10, 14, 0, 0, 0);
		assertEquals(1.3557, Math.toDegrees(pos[0]) / 15, 0.02);
		assertEquals(5.339, Math.toDegrees(pos[1]), 0.2);
	}

	@Test
	public void mpcLinesAreParsedWithAndWithoutEpoch() {
		Map<String, CometElements.Elements> comets = new MPCInfo().readCometElementsFromAssets(app, "comet_els.txt");
		CometElements.Elements halley = comets.get("1P");
		assertTrue(halley.getIsPeriodic());
		assertEquals(2446484.195, halley.getTinJuliusDay(), 0.001);	//1986-02-22.6950
		assertEquals(2459815.5, halley.getEpocinJuliusDay(), 1e-6);	//2022-08-24
		assertEquals(0.966503, halley.getE(), 1e-9);

		CometElements.Elements johnson = comets.get("2018_F3_");
		assertFalse(johnson.getIsPeriodic());
		assertEquals(2457980.7313, johnson.getTinJuliusDay(), 0.001);	//2017-08-15.2313
		assertEquals(-1, johnson.getEpocinJuliusDay(), 0);
	}

	@Test
	public void parabolicCometFollowsBarkersEquationYearsAfterPerihelion() {
		CometElements.Elements johnson = new MPCInfo().readCometElementsFromAssets(app, "comet_els.txt").get("2018_F3_");
		double[] pos = new CometElements(johnson).getPlanetEclipticPos(2022, 8, 15, 0, 0, 0);
		double q = johnson.getQ();
		double s = Math.sqrt(Math.sqrt(pos[0] * pos[0] + pos[1] * pos[1] + pos[2] * pos[2]) / q - 1);	//tan(v/2)
		double days = CalcStarPos.getJulianDay(2022, 8, 15, 0, 0, 0) - johnson.getTinJuliusDay();
		assertEquals(0.01720209895 * days / Math.sqrt(2 * q * q * q), s + s * s * s / 3, 1e-6);
	}

	@Test
	public void csvListsRoundTripAndReportBrokenEmptyAndMissingFiles() throws Exception {
		ArrayList<StarObjInfo> memo = new ArrayList<StarObjInfo>(Arrays.asList(
				new StarObjInfo(app, "M42", "M42 Orion Nebula", "M42 オリオン大星雲", "https://en.wikipedia.org/wiki/Orion_Nebula", "ja"),
				new StarObjInfo(app, "NGC224", "NGC 224, Andromeda", "NGC 224", null, null)));
		assertTrue(ParseStarmapCSV.writeCSV(app, "memo.csv", memo));
		ArrayList<StarObjInfo> read = ParseStarmapCSV.parseCSV(app, "memo.csv", false);
		assertEquals(2, read.size());
		assertEquals("M42 Orion Nebula", read.get(0).getName(Locale.ENGLISH));
		assertEquals("M42 オリオン大星雲", read.get(0).getName(Locale.JAPAN));
		assertEquals("https://en.wikipedia.org/wiki/Orion_Nebula", read.get(0).getWiki(Locale.ENGLISH));
		assertEquals("NGC 224, Andromeda", read.get(1).getName(Locale.ENGLISH));

		assertParseFails("missing.csv", R.string.csv_file_not_found);
		new FileOutputStream(app.getFileStreamPath("empty.csv")).close();
		assertParseFails("empty.csv", R.string.csv_file_empty);
		FileOutputStream broken = app.openFileOutput("broken.csv", 0);
		broken.write("M1,Crab,かに,wiki\nM2\n".getBytes("UTF-8"));
		broken.close();
		assertParseFails("broken.csv", R.string.csv_file_empty);
	}

	private void assertParseFails(String file, int messageId) {
		try {
			ParseStarmapCSV.parseCSV(app, file, false);
			fail(file);
		} catch (Exception e) {
			assertEquals(app.getString(messageId), e.getMessage());
		}
	}

	@Test
	public void serverAnswersGivePositionsOrErrors() throws Exception {
		StarObjInfo m31 = new StarObjInfo(app, "M31", "M31", "M31", null, null);
		m31.setNEDTextData(0, "No.\tObject Name\tRA(deg)\tDEC(deg)\tType\n1\tMESSIER 031\t10.68479\t41.26906\tG\t\t\t3.4\n", "M31", false);
		assertEquals(0.712319, m31.getRa(), 1e-5);
		assertEquals(41.26906, m31.getDec(), 1e-5);
		assertEquals(3.4, m31.getMagnitude(), 1e-9);

		String[] broken = {
				"<response><request>M31</request><status>-1</status><object><ra>0.7</ra><de>41</de></object></response>",
				"<response><request>M31</request><status>0</status><object><ra>0.7</ra><de>north</de></object></response>",
				"<response><request>M32</request><status>0</status><object><ra>0.7</ra><de>41</de></object></response>"};
		for(String xml : broken) {
			try {
				m31.setSkyMapXMLData(xml, "M31", false);
				fail(xml);
			} catch (Exception e) {
				assertEquals(app.getString(R.string.xml_data_broken), e.getMessage());
			}
		}
		try {
			m31.setNEDTextData(0, "No.\tObject Name\n", "M31", false);
			fail("NED text without an object");
		} catch (Exception e) {
			assertEquals(0.712319, m31.getRa(), 1e-5);
		}
	}

	@Test
	public void inputBufferTimesOutAndIsInterrupted() throws Exception {
		final Object lock = new Object();
		final InputBuffer buffer = new InputBuffer(lock);
		buffer.putRing((byte)1);
		byte[] dst = new byte[2];
		try {
			buffer.getStream(dst, 2, 100);
			fail("no timeout");
		} catch (TimeoutException expected) {
			assertEquals(1, buffer.getReceivedDataSize());
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
				buffer.interruptGetStream();
			}
		}).start();
		try {
			buffer.getStream(dst, 2, 10000);
			fail("not interrupted");
		} catch (InterruptedException expected) {
			buffer.putRing((byte)2);
			assertTrue(buffer.getStream(dst, 2, 100));
			assertEquals(2, dst[1]);
		}
	}
}
