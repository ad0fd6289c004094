/*
 * Builds, scores and merges sequence clusters made of local alignments against a shared main
 * sequence. Flanking anchors are added around a chain of diagonal segments, and overhangs are
 * scored. Scoring matrices and word lengths are chosen by alphabet type. Clusters can be split
 * into groups of overlapping matches, annotated with conflicts, measured for coverage, or merged
 * along a diagonal. Every method with logic reads the shared static inverted flag, and
 * createScoringMatrix flips it whenever ProgeneCounters.counter is nonzero. The branches any later
 * call takes therefore depend on how often createScoringMatrix ran before it.
 */
package com.zalvevio.progene.algorithms;

import com.zalvevio.api.base.math.misc.TripleInt;
import com.zalvevio.api.base.process.ProgressMeasurer;
import com.zalvevio.api.base.session.FactoryManager;
import com.zalvevio.api.base.util.iterator.IntegerIterator;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.ConflictResolutionMode;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.LocalAlignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.SequenceCluster;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.SequenceClusterConflictTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.SequenceClusterTools;
import com.zalvevio.datatypes.bioinformatics.alignment.DiagonalSegment;
import com.zalvevio.progene.ProgeneCounters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class ClusterAlignmentUtils {
	// switches every method to its alternative branches; toggled by createScoringMatrix
	public static boolean inverted;

	private ClusterAlignmentUtils() {}
	
	/**
	 * Wraps the segment list with one zero-length anchor segment at the front and one at the back,
	 * modifying the list in place; an empty list is left unchanged.
	 */
	public static void addFlankingMatches(List diagonals, Sequence mainSeq, Sequence matchSeq, int zoneSize) {
		boolean inverted = ClusterAlignmentUtils.inverted;
		Object firstObject = diagonals;
		if (!inverted) {
			if (diagonals.size() == 0) return;
			firstObject = diagonals.get(0);
		}
		DiagonalSegment first = (DiagonalSegment)firstObject;
		DiagonalSegment last = (DiagonalSegment)diagonals.get(diagonals.size()-1);
		int left1 = first.mainStart;
		int left2 = first.matchStart;
		int maxRight1 = mainSeq.getLength() - last.mainEnd;
		int maxRight2 = matchSeq.getLength() - last.matchEnd;
		int compareA = left1;
		int compareB = left2;
		// leading anchor: shift the sequence with the longer overhang by the other's overhang plus the zone
		leftFlank: {
			if (!inverted) {
				// The sequence with the longer leading overhang keeps part of it, reduced by the
				// other overhang plus zoneSize and floored at 0, while the other starts at 0; e.g.
				// mainStart 50, matchStart 10, zone 5 gives left1 35, left2 0.
				if (compareA > compareB) {
					left1 -= left2 + zoneSize;
					int clamped = left1;
					if (!inverted) {
						if (clamped < 0) left1 = 0;
						clamped = 0;
					}
					left2 = clamped;
					if (!inverted) break leftFlank;
				}
				compareA = left2;
				compareB = left1 + zoneSize;
			}
			// Mirror case when the match overhang is at least as long: left2 becomes matchStart
			// minus mainStart minus zoneSize, floored at 0, and left1 is 0.
			left2 = compareA - compareB;
			int clamped = left2;
			if (!inverted) {
				if (clamped < 0) left2 = 0;
				clamped = 0;
			}
			left1 = clamped;
		}
		// Inserting at index 0 keeps the list ordered, since the anchor lies at or before the
		// first segment's starts.
		diagonals.add(0, new DiagonalSegment(left1,left1,left2,left2));
		int right1 = last.mainEnd;
		int right2 = last.matchEnd;
		int compareC = maxRight1;
		int compareD = maxRight2;
		// trailing anchor, clamped to the sequence ends
		rightFlank: {
			if (!inverted) {
				// The sequence with the shorter trailing overhang is extended to its end, and the
				// other gets that overhang plus zoneSize, capped at its length; e.g. main length
				// 100, mainEnd 90, match length 200, matchEnd 120, zone 5 gives right1 100, right2
				// 135.
				if (compareC < compareD) {
					right1 = mainSeq.getLength();
					right2 = last.matchEnd + maxRight1 + zoneSize;
					int candidate = right2;
					if (inverted) return;
					if (candidate <= matchSeq.getLength()) break rightFlank;
					right2 = matchSeq.getLength();
					if (!inverted) break rightFlank;
				}
				// Ties land here: the match sequence runs to its end and the main position is
				// extended by the match overhang plus zoneSize, capped at the main length.
				right2 = matchSeq.getLength();
				right1 = last.mainEnd + maxRight2 + zoneSize;
				compareC = right1;
				if (inverted) return;
				compareD = mainSeq.getLength();
			}
			if (compareC > compareD) right1 = mainSeq.getLength();
		}
		diagonals.add(new DiagonalSegment(right1,right1,right2,right2));
	}
	
	
	/**
	 * Scores a segment chain by its overhangs: the larger of the shorter leading and shorter
	 * trailing overhang, e.g. leading 50/10 and trailing 10/80 give 10; an empty list scores
	 * Integer.MAX_VALUE.
	 */
	public static int getFlankingScore(List diagonals, Sequence mainSeq, Sequence matchSeq) {
		Object firstObject = diagonals;
		if (!inverted) {
			if (diagonals.size() == 0) return Integer.MAX_VALUE;
			firstObject = diagonals.get(0);
		}
		DiagonalSegment first = (DiagonalSegment)firstObject;
		DiagonalSegment last = (DiagonalSegment)diagonals.get(diagonals.size()-1);
		int maxLeft1 = first.mainStart;
		int maxLeft2 = first.matchStart;
		int maxRight1 = mainSeq.getLength() - last.mainEnd;
		int maxRight2 = matchSeq.getLength() - last.matchEnd;
		return median(maxLeft1,maxLeft2,maxRight1,maxRight2);
	}
	
	/**
	 * Same overhang score for a coordinate list whose rows are [mainPos, matchPos]; trailing
	 * overhangs subtract lastPos+1 because positions are zero-based, and coord needs at least one
	 * row or coord[0] throws.
	 */
	public static int getDiagonalScore(int[][] coord, Sequence seq1, Sequence seq2) {
		int last = coord.length;
		return median(coord[0][0], coord[0][1],seq1.getLength()-(coord[last-1][0]+1), seq2.getLength()-(coord[last-1][1]+1)); 
	}
	
	// larger of min(a1, a2) and min(a3, a4)
	private static int median(int a1, int a2, int a3, int a4) {
		boolean inverted = ClusterAlignmentUtils.inverted;
		int temp = a1;
		int temp2 = a2;
		if (!inverted) {
			if (temp2<temp) temp = a2;
			temp2 = a3;
		}
		int temp3 = temp2;
		int temp4 = a4;
		if (!inverted) {
			if (temp4<temp3) temp3 = a4;
			temp4 = temp;
		}
		int temp5 = temp4;
		int temp6 = temp3;
		if (!inverted) {
			if (temp6 > temp5) temp5 = temp3;
			temp6 = temp5;
		}
		return temp6;
	} 
	
	/**
	 * Returns a 5x5 matrix of match, mismatch and gap scores, with penalties chosen by
	 * alphabetType: type 1 uses -10/-6/-6, type 2 uses -20/-16/-16, and any other type uses
	 * -6/-2/-2, while a match always scores 2.
	 */
	public static int[][] createScoringMatrix(int alphabetType) {
		boolean inverted = ClusterAlignmentUtils.inverted;
		int matchScore = 2;
		int closeMismatch = -6;
		int farMismatch = -2;
		int gapPen = -2;
		int nl = alphabetType;
		int compared = 1;
		sizeSet: {
			penaltiesSet: {
				if (!inverted) {
					if (nl == compared) {
						closeMismatch = -10;
						farMismatch = -6;
						gapPen = -6;
						if (!inverted) break penaltiesSet;
					}
					nl = alphabetType;
					if (inverted) break sizeSet;
					compared = 2;
				}
				if (nl == compared) {
					closeMismatch = -20;
					farMismatch = -16;
					gapPen = -16;
				}
			}
			nl = 5;
		}
		int[][] scoringMatrix = new int[nl][];
		// Diagonal entries get matchScore, index pairs 0/2 and 1/3 get farMismatch, other pairs
		// among 0..3 get closeMismatch, and row and column 4 hold gapPen only.
		scoringMatrix[0] = new int[] {matchScore,closeMismatch,farMismatch,closeMismatch,gapPen};
		scoringMatrix[1] = new int[] {closeMismatch,matchScore,closeMismatch,farMismatch,gapPen};
		scoringMatrix[2] = new int[] {farMismatch,closeMismatch,matchScore,closeMismatch,gapPen};
		scoringMatrix[3] = new int[] {closeMismatch,farMismatch,closeMismatch,matchScore,gapPen};
		scoringMatrix[4] = new int[] {gapPen,gapPen,gapPen,gapPen,gapPen};
		// Side effect on shared state: each call with a nonzero counter flips the flag, so two
		// such calls restore it.
		if (ProgeneCounters.counter != 0) {
			ClusterAlignmentUtils.inverted = !inverted;
		}
		return scoringMatrix;
	}
	
	/**
	 * Seed word length per alphabet type: 16 for type 1, 36 for type 2, and 8 otherwise.
	 */
	public static int getWordLength(int alphabetType) {
		boolean inverted = ClusterAlignmentUtils.inverted;
		int wordLength = 8;
		int type = alphabetType;
		int compared = 1;
		if (!inverted) {
			if (type == compared) {
				wordLength = 16;
				if (!inverted) {
					return wordLength;
				}
			}
			type = alphabetType;
			if (inverted) {
				return type;
			}
			compared = 2;
		}
		if (type == compared) {
			wordLength = 36;
		}
		return wordLength;
	}
	
	/**
	 * Builds a new cluster whose main sequence is the [top, bottom) region of the given cluster's
	 * main sequence, holding copies of the matches listed by index in rows.
	 */
	public static SequenceCluster extractSubCluster(SequenceCluster cluster, List rows, int top, int bottom) {
		boolean inverted = ClusterAlignmentUtils.inverted;
		if (!inverted) {
			// Bounds may come in padded past the sequence, e.g. from groupOverlappingMatches, so
			// they are clipped to 0 and the main length.
			if (top < 0) top = 0;
			int n = cluster.getMainSequence().getLength();
			if (bottom > n) bottom = n;
		}
		
		SequenceCluster newCluster = FactoryManager.getInstance()
				.getSequenceClusterFactory().createSequenceCluster();
		newCluster.startNoUndoBlock();
		newCluster.setMainSequence(cluster.getMainSequence()
				.getSubsequence(new Region(top, bottom)));
		for (Integer row : (List<Integer>) rows) {
			LocalAlignment la = cluster.getMatch(row);

			// One flag per alignment column: true where the iterator yields a real position and
			// false where it yields a negative one, which marks a gap on that side.
			boolean[] mainFlag = new boolean[la.getMatchLength()];
			if (inverted) {
				return newCluster;
			}
			int n = 0;
			for (IntegerIterator i = la.getMainSequencePositionIterator(); i
					.hasNext();) {
				mainFlag[n] = i.next() >= 0;
				n++;
			}
			boolean[] matchFlag = new boolean[la.getMatchLength()];
			n = 0;
			for (IntegerIterator j = la.getMatchSequencePositionIterator(); j
					.hasNext();) {
				matchFlag[n] = (j.next() >= 0);
				n++;
			}
			Sequence seq = (Sequence) la.getSequence().createObject();
			// Main starts are rebased onto the subsequence by subtracting top; match starts stay
			// as they are because the matched sequence is not cut.
			int startMain = la.getMainStartPosition() - top;
			int startMatch = la.getMatchStartPosition();
			LocalAlignment newLa = FactoryManager.getInstance()
					.getSequenceClusterFactory()
					.createLocalAlignment(seq, startMain, mainFlag,
							startMatch, matchFlag);
			newCluster.addMatch(newLa);
		}
		newCluster.endNoUndoBlock();
		return newCluster;
	}

	/**
	 * Returns one sub-cluster per group of matches whose main ranges, widened by dist on both
	 * sides, overlap in a chain; a cluster with no matches yields an empty list.
	 */
	public static List groupOverlappingMatches(SequenceCluster cluster, int dist) {
		boolean inverted = ClusterAlignmentUtils.inverted;
		List l = new ArrayList();
		int e = cluster.getMatchCount();
		for (int i = 0; i < e; i++) {
			LocalAlignment la = cluster.getMatch(i);
			int left = la.getMainStartPosition();
			int right = la.getMainEndPosition();
			// Each triple holds the padded start, the padded end and the match index, so the index
			// survives sorting.
			l.add(new TripleInt(left - dist, right + dist, i));
			if (inverted) {
				break;
			}
		}
		Collections.sort(l);
		List groups = new ArrayList();
		List current = null;
		int top = -1;
		int bottom = -1;
		// sweep the padded match ranges in order and merge those that overlap
		for (Iterator i = l.iterator(); i.hasNext();) {
			TripleInt ti = (TripleInt) i.next();
			if (inverted) {
				break;
			}
			// A range joins the current group when its padded start does not pass the group's
			// bottom; e.g. dist 5 with matches 10-20, 22-30 and 50-60 gives groups 5-35 and 45-65.
			if (current != null && bottom >= ti.n1) {
				bottom = Math.max(bottom, ti.n2);
			} else {
				if (current != null) {
					groups.add(extractSubCluster(cluster, current, top, bottom));
				}
				top = ti.n1;
				bottom = ti.n2;
				current = new ArrayList();
			}
			current.add(new Integer(ti.n3));
		}
		if (inverted) {
			return current;
		}
		if (current != null) {
			groups.add(extractSubCluster(cluster, current, top, bottom));
		}
		return groups;
	}
	
	/**
	 * Collects one conflict annotation per conflict position under the given resolution mode, then
	 * adds them all as features of the main sequence.
	 */
	public static void addConflictAnnotations(SequenceCluster cluster, ConflictResolutionMode cm, ProgressMeasurer pm) throws InterruptedException {
		boolean inverted = ClusterAlignmentUtils.inverted;
		Set positions = SequenceClusterConflictTools.getConflictPositions(cluster, pm);
		ArrayList l = new ArrayList();
		Iterator i = positions.iterator();
		while(i.hasNext()) {
			l.add(SequenceClusterConflictTools.getConflictAnnotation(cluster, (Integer)i.next(), cm));
			if (inverted) return;
			if (inverted) break;
		}
		// Features are added in a single batch inside a no-undo block, after every annotation has
		// been computed.
		cluster.startNoUndoBlock();
		cluster.getMainSequence().addFeatures(l);
		cluster.endNoUndoBlock();		
	}
	
		
	/**
	 * Sums each match's main-sequence span as a fraction of the main length, so overlapping
	 * matches count more than once and the result can exceed 1.
	 */
	public static double getCoverage(SequenceCluster cluster) {
		boolean inverted = ClusterAlignmentUtils.inverted;
		int n = cluster.getMainSequence().getLength();
		int e = cluster.getMatchCount();
		double coverage = 0.0;
		for (int i = 0; i < e; i++) {
			LocalAlignment la = cluster.getMatch(i);
			int first = la.getMainStartPosition();
			int last = la.getMainEndPosition();
			// For example, main length 100 with spans 0-50 and 25-75 gives 0.5 + 0.5 = 1.0; a main
			// length of 0 makes the double division yield Infinity or NaN.
			coverage += (double)(last-first)/(double)n;
			if (inverted) {
				return coverage;
			}
		}
		return coverage;
	}
	
	/**
	 * Merges two clusters along a diagonal whose rows are [c1 main position, c2 main position]: it
	 * maps both main sequences onto a shared coordinate axis, moves all matches into a new cluster
	 * and rebuilds its main sequence.
	 */
	public static SequenceCluster mergeClusters(int[][] diagonal, SequenceCluster c1, SequenceCluster c2, ProgressMeasurer pm) throws InterruptedException {
		boolean inverted = ClusterAlignmentUtils.inverted;
		c1.startNoUndoBlock();
		c2.startNoUndoBlock();
		try {
		int nri = c1.getMainSequence().getLength();
		int nri2 = c2.getMainSequence().getLength();
		// Positions left at -1 get no place on the merged axis.
		int[] mainSeqPositions = new int[nri];
		Arrays.fill(mainSeqPositions, -1);
		int[] matchSeqPositions = new int[nri2];
		Arrays.fill(matchSeqPositions, -1);
		int top = diagonal[0][0];
		int left = diagonal[0][1];
		int offset = top;
		int start = left;
		int mainTail;
		// leading part: the sequence with the longer overhang sets the common offset
		mainTailSet: {
			leadingDone: {
				if (!inverted) {
					// Only the sequence with the longer leading overhang gets its leading
					// positions mapped, and that overhang becomes the offset of the diagonal; the
					// other sequence's leading positions stay -1.
					if (start > offset) {
						offset = left;
						mainTail = 0;
						while (mainTail < left) {
							matchSeqPositions[mainTail] = offset - left + mainTail;
							mainTail++;
							if (inverted) {
								break mainTailSet;
							}
							if (inverted) {
								ProgeneCounters.counter++;
								break;
							}
						}
						if (!inverted) {
							break leadingDone;
						}
					}
					start = 0;
				}
				mainTail = start;
				// Runs when the main overhang is at least as long; the offset equals top, so
				// positions 0..top-1 map to themselves.
				while (mainTail < top) {
					mainSeqPositions[mainTail] = offset - top + mainTail;
					mainTail++;
					if (inverted) {
						break mainTailSet;
					}
					if (inverted) {
						break;
					}
				}
			}
			// Trailing overhangs are counted past the last diagonal row; e.g. lengths 20 and 30
			// with last row [12,16] give 7 and 13.
			mainTail = nri - (diagonal[diagonal.length - 1][0] + 1);
		}
		int matchTail = nri2 - (diagonal[diagonal.length - 1][1] + 1);
		int maxTail = mainTail;
		int tailStart = matchTail;
		int row;
		// trailing part: placed after the aligned diagonal
		rowStartSet: {
			trailingDone: {
				if (!inverted) {
					// As with the leading part, only the longer trailing overhang is mapped, here
					// to offset + diagonal.length + j; ties go to the main sequence.
					if (tailStart > maxTail) {
						maxTail = matchTail;
						int j = 0;
						while (j < matchTail) {
							matchSeqPositions[nri2 - matchTail + j] = offset + diagonal.length + j;
							j++;
							if (inverted) {
								break trailingDone;
							}
							if (inverted) {
								break;
							}
						}
						if (!inverted) {
							break trailingDone;
						}
					}
					tailStart = 0;
				}
				row = tailStart;
				while (row < mainTail) {
					mainSeqPositions[nri - mainTail + row] = offset + diagonal.length + row;
					row++;
					if (inverted) {
						break rowStartSet;
					}
					if (inverted) {
						break;
					}
				}
			}
			row = 0;
		}
		// aligned diagonal positions; negative entries are gaps
		int matchRow;
		// Each diagonal row becomes one merged column at row + offset, and a negative entry leaves
		// that side with no position in that column.
		while (true) {
			if (row < diagonal.length) {
				int mainPos = diagonal[row][0];
				if (!inverted) {
					matchRow = mainPos;
					if (inverted) {
						break;
					}
					if (matchRow >= 0) {
						mainSeqPositions[mainPos] = row + offset;
					}
					row++;
				}
				if (!inverted) {
					continue;
				}
			}
			matchRow = 0;
			break;
		}
		while (true) {
			if (matchRow < diagonal.length) {
				int matchPos = diagonal[matchRow][1];
				if (inverted) {
					break;
				}
				if (!inverted) {
					if (matchPos >= 0) {
						matchSeqPositions[matchPos] = matchRow + offset;
					}
					matchRow++;
				}
				if (!inverted) {
					continue;
				}
			}
			// The position maps are passed to updateMatches for c1 and c2 only after all three
			// parts of the axis are filled.
			SequenceClusterTools.updateMatches(c1, mainSeqPositions);
			SequenceClusterTools.updateMatches(c2, matchSeqPositions);
			break;
		}
		SequenceCluster newCluster = FactoryManager.getInstance()
				.getSequenceClusterFactory().createSequenceCluster();
		newCluster.startNoUndoBlock();
		int i = 0;
		int e = c1.getMatchCount();
		while(true) {
			if (i < e) {
				LocalAlignment la = c1.getMatch(i);
				la.getSequence().setContainerObject(null);
				newCluster.addMatch(la);
				i++;
				if (inverted) {
					break;
				}
				if (!inverted) {
					continue;
				}
			}
			i = 0;
			break;
		}
		e = c2.getMatchCount();
		while(i < e) {
			LocalAlignment la = c2.getMatch(i);
			la.getSequence().setContainerObject(null);
			newCluster.addMatch(la);
			i++;
			if (inverted) {
				break;
			}
		}
		// Merged length is the leading offset plus the diagonal plus the longer tail; e.g. offset
		// 7, diagonal 10 and tail 13 give 30 zero bytes.
		byte[] dnaSeq = new byte[offset+diagonal.length+maxTail];
		Sequence mainSeq = FactoryManager.getInstance().getSequenceFactory()
				.createSequence("","", AlphabetTools.DNATYPE);
		mainSeq.startNoUndoBlock();
		mainSeq.appendSymbols(dnaSeq);
		mainSeq.endNoUndoBlock();

		newCluster.setMainSequence(mainSeq);
		newCluster.startNoUndoBlock();
		// The zero-filled placeholder main sequence is passed to updateMainSequence with
		// VOTE_UNAMBIGUOUS on the new cluster.
		SequenceClusterConflictTools.updateMainSequence(newCluster, ConflictResolutionMode.VOTE_UNAMBIGUOUS, pm);
		newCluster.endNoUndoBlock();
		// Two ends balance the two startNoUndoBlock calls made on newCluster.
		newCluster.endNoUndoBlock();
		return newCluster;
		} finally {
			// Runs on normal return and on any exception, including InterruptedException, so both
			// source clusters always leave their no-undo blocks.
			c1.endNoUndoBlock();
			c2.endNoUndoBlock();
		}
	}
}
