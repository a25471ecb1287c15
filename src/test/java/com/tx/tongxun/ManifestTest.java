/*
 * Checks the manifest against the code in two ways under the AppTest harness. The first test reads
 * every Java source under src/main/java and the menu seed file as text. It collects each quoted
 * action in the youzi.activity or nobel.activity namespace and asks the package manager to resolve
 * it as an implicit intent. The second test walks the compiled classes and looks up each concrete
 * Activity, Service or BroadcastReceiver by its component name. Both tests gather failures into a
 * list and assert once, so one run reports every missing entry together.
 */
package com.tx.tongxun;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

/** Every screen, service and receiver is declared, and every action the app starts reaches one. */
public class ManifestTest extends AppTest {

	@Test
	public void everyActionTheAppStartsResolvesToADeclaredActivity() throws Exception {
		// the app's own action strings, in its code and in the menus the stand-in serves
		Pattern action = Pattern.compile("\"((?:youzi|nobel)\\.activity\\.\\w+)\"");
		// A TreeSet drops an action found in several files and keeps the failure message sorted.
		TreeSet<String> actions = new TreeSet<String>();
		List<Path> sources = new ArrayList<Path>();
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			files.filter(p -> p.toString().endsWith(".java")).forEach(sources::add);
		}
		// The seed file is matched as plain text, so actions in the served menus go through the
		// same pattern as those in code.
		sources.add(Paths.get("stubs/seed.json"));
		for (Path p : sources) {
			Matcher m = action.matcher(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
			while (m.find()) {
				actions.add(m.group(1));
			}
		}
		List<String> unresolved = new ArrayList<String>();
		for (String a : actions) {
			// A null result means no declared activity has an intent filter for this action.
			if (app().getPackageManager().resolveActivity(new Intent(a), 0) == null) {
				unresolved.add(a);
			}
		}
		// Without this floor, a scan that found nothing (for example, run from another working
		// directory) would leave unresolved empty and pass.
		assertTrue(actions.size() > 30);
		assertTrue("no activity declares " + unresolved, unresolved.isEmpty());
	}

	@Test
	public void everyActivityServiceAndReceiverIsDeclared() throws Exception {
		PackageManager pm = app().getPackageManager();
		List<String> undeclared = new ArrayList<String>();
		// Reads the compiled main classes, so they must already be built, and the path is relative
		// to the project root.
		Path root = Paths.get("target/classes");
		try (Stream<Path> files = Files.walk(root.resolve("com/tx/tongxun"))) {
			for (Path p : (Iterable<Path>) files::iterator) {
				String name = root.relativize(p).toString();
				// Only names with a dollar sign followed by a digit are skipped, so named inner
				// classes such as Outer$Inner are still checked.
				if (!name.endsWith(".class") || name.matches(".*\\$\\d.*")) {
					continue; // anonymous classes are registered at run time, not declared
				}
				// Turns a relative path such as com/tx/tongxun/ui/MainActivity.class into the
				// binary name Class.forName needs.
				Class<?> c = Class.forName(name.replace('/', '.').replace(".class", ""));
				// Abstract classes and BaseActivity are never started themselves, so they need no
				// manifest entry.
				if (java.lang.reflect.Modifier.isAbstract(c.getModifiers()) || c == com.tx.tongxun.base.BaseActivity.class) {
					continue;
				}
				ComponentName cn = new ComponentName(app(), c);
				try {
					// Each lookup throws NameNotFoundException for an undeclared component. A
					// class that is none of the three kinds falls through with no lookup and is
					// never reported.
					if (Activity.class.isAssignableFrom(c)) {
						pm.getActivityInfo(cn, 0);
					} else if (Service.class.isAssignableFrom(c)) {
						pm.getServiceInfo(cn, 0);
					} else if (BroadcastReceiver.class.isAssignableFrom(c)) {
						pm.getReceiverInfo(cn, 0);
					}
				} catch (PackageManager.NameNotFoundException e) {
					undeclared.add(c.getName());
				}
			}
		}
		assertTrue("not in the manifest: " + undeclared, undeclared.isEmpty());
	}
}
