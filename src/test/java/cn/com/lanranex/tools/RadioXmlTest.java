/*
 * Feeds radio-list and update XML, from served files and inline strings, into MRMParseHttpXML and
 * MRMXmlParseUtils.parseXml. radios runs the radio parser on the calling thread and flattens
 * MRMApplication.app.radioTypeList into one string, so each case checks the types, their order and
 * their stations in a single assert.
 */
package cn.com.lanranex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.lanranex.entity.MRMRadioEntity;
import cn.com.lanranex.entity.MRMRadioTypeEntity;
import cn.com.lanranex.global.MRMApplication;
import cn.com.lanranex.upgrade.MRMXmlParseUtils;

/** How the vendor's XML files are read: the radio list (MRMParseHttpXML) and the update (MRMXmlParseUtils). */
@RunWith(RobolectricTestRunner.class)
public class RadioXmlTest {

	@Test
	public void radioTypesTakeTheirCountOfStationsAndAMalformedFileKeepsTheTypesBeforeTheFault() throws Exception {
		try (InputStream served = new FileInputStream("stubs/server/files/update/radio.xml")) {
			assertEquals("News[News One, News Two] Music[Pop, Classical, Jazz] Talk[Talk One, Talk Two] ", radios(served));
		}
		// A type's number attribute caps its stations: 0 gives none, and 1 keeps only b although c
		// follows.
		assertEquals("Empty[] Two[b] ", radios(xml("<RadioList><RadioInfo type='Empty' number='0'></RadioInfo>"
				+ "<RadioInfo type='Two' number='1'><Radio name='b' address='u'/><Radio name='c' address='u'/>"
				+ "</RadioInfo></RadioList>")));
		// A number that is not a count stops the parse, and the types already read stay in the
		// list.
		assertEquals("One[a] ", radios(xml("<RadioList><RadioInfo type='One' number='1'><Radio name='a' address='u'/>"
				+ "</RadioInfo><RadioInfo type='Bad' number='x'><Radio name='b' address='u'/></RadioInfo></RadioList>")));
		// A file cut off mid-tag keeps the complete types before the cut.
		assertEquals("One[a] ", radios(xml("<RadioList><RadioInfo type='One' number='1'><Radio name='a' address='u'/>"
				+ "</RadioInfo><RadioInfo type='Cut' number='1'><Radio name='b'")));
	}

	@Test
	public void updateTakesTheFirstAppOfThisNameTypeAndPlatform() throws Exception {
		try (InputStream served = new FileInputStream("stubs/server/files/update/update.xml")) {
			assertEquals("1.1", MRMXmlParseUtils.parseXml(served, "LanraNex", "1.0", 1, (byte) 1).getVersion());
		}
		String apps = "<Update><App name='Other' type='1' platform='1' version='7'/><App name='LanraNex' type='2'"
				+ " platform='1' version='8'/><App name='LanraNex' type='1' platform='1' version='2.0'/>"
				+ "<App name='LanraNex' type='1' platform='1' version='3.0'/></Update>";
		// The first App that matches name, type and platform wins: Other and the type-2 entry are
		// skipped, and 2.0 is returned although 3.0 follows.
		assertEquals("2.0", MRMXmlParseUtils.parseXml(xml(apps), "LanraNex", "1.0", 1, (byte) 1).getVersion());
		// With 2 as the last argument no App matches, and the result is null.
		assertNull(MRMXmlParseUtils.parseXml(xml(apps), "LanraNex", "1.0", 1, (byte) 2));
		// Truncated XML makes parseXml throw IOException instead of returning null.
		assertThrows(IOException.class, () -> MRMXmlParseUtils.parseXml(xml("<Update><App name="), "LanraNex", "1.0", 1,
				(byte) 1));
	}

	private static InputStream xml(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	/** Parses a radio list into an empty radioTypeList and gives it as "type[station, ...] ...". */
	private static String radios(InputStream xml) {
		// Cleared first, so that only this parse's types are listed.
		MRMApplication.app.radioTypeList.clear();
		// run() is called directly, so parsing has finished before the list is read.
		new MRMParseHttpXML(xml).run();
		StringBuilder text = new StringBuilder();
		for (MRMRadioTypeEntity type : MRMApplication.app.radioTypeList) {
			List<String> names = new ArrayList<String>();
			for (MRMRadioEntity radio : type.getRadioList()) {
				names.add(radio.getName());
			}
			text.append(type.getType()).append(names).append(' ');
		}
		return text.toString();
	}
}
