package com.dorvara.solver;

import java.util.Comparator;

/**
 * Orders candidates by ascending score, so a sort puts the best one last.
 */
public final class CandidateComparator implements Comparator {
	public final int compare(Object a, Object b) {
		return ((Candidate) a).score - ((Candidate) b).score;
	}
}
