// Stand-in for MPAndroidChart (not served here): a set of points drawn as one line.
package com.github.mikephil.charting.data;

import java.util.List;

public class l extends DataSet<Entry> implements com.github.mikephil.charting.f.b.f {

	public l(List<Entry> entries, String label) {
		super(entries, label);
	}

	// Line settings the activity switches on; its calls do not tell their meaning: kept.

	public void l() {
		options.add("l");
	}

	public void s() {
		options.add("s");
	}

	public void f() {
		options.add("f");
	}

	public void F() {
		options.add("F");
	}
}
