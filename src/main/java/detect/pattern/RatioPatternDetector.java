package detect.pattern;

import com.google.zxing.NotFoundException;
import com.google.zxing.oned.OneDReader;

/**
 * Base for detectors that keep reusable scratch arrays. The getters below hand out the live
 * arrays, not copies, so subclasses share and overwrite the same buffers between calls.
 */
public abstract class RatioPatternDetector extends OneDReader {

  private final int[] patternCounts = new int[4];
  private final int[] stateCounts = new int[8];
  private final float[] ratios = new float[4];
  private final float[] ratioScores = new float[4];
  /**
   * Sized at half of stateCounts: 8 / 2 = 4 entries each.
   */
  private final int[] historyA = new int[stateCounts.length / 2];
  private final int[] historyB = new int[stateCounts.length / 2];

  protected RatioPatternDetector() {
  }

  /**
   * Decrements the entry of the array at the index of the smallest reference score.
   */
  protected static void decrementSmallest(int[] array, float[] referenceScores) {
    // On ties the lowest index wins because the comparison is strict. referenceScores must be at
    // least as long as array and hold at least one entry.
    int minIndex = 0;
    float minValue = referenceScores[0];
    for (int i = 1; i < array.length; ++i) {
      float referenceScore = referenceScores[i];
      if (referenceScore < minValue) {
        minValue = referenceScore;
        minIndex = i;
      }
    }
    array[minIndex]--;
  }

  /**
   * Increments the entry of the array at the index of the largest reference score.
   */
  protected static void incrementLargest(int[] array, float[] referenceScores) {
    // On ties the lowest index wins because the comparison is strict. The length rule is the same
    // as for decrementSmallest.
    int maxIndex = 0;
    float maxValue = referenceScores[0];
    for (int i = 1; i < array.length; ++i) {
      float referenceScore = referenceScores[i];
      if (referenceScore > maxValue) {
        maxValue = referenceScore;
        maxIndex = i;
      }
    }
    array[maxIndex]++;
  }

  /**
   * Checks that the first two counts make up an acceptable share of all four
   * and that the largest count is less than ten times the smallest.
   *
   * @param moduleCounts the four counts to check
   * @return true if the counts have an acceptable ratio
   */
  protected static boolean isFinderRatio(int[] moduleCounts) {
    // Only the first four counts form the ratio, but min and max run over every entry. Example: 8,
    // 8, 2, 2 gives 16 / 20 = 0.8, which is inside the window, and 8 < 10 * 2, so it is accepted.
    int firstTwo = moduleCounts[0] + moduleCounts[1];
    // All-zero counts give 0 / 0 = NaN, which fails both bounds and returns false.
    float ratio = (float) firstTwo / (moduleCounts[2] + firstTwo + moduleCounts[3]);
    if (ratio >= 0.7916667f && ratio <= 0.89285713f) {
      int min = Integer.MAX_VALUE;
      int max = Integer.MIN_VALUE;
      for (int value : moduleCounts) {
        if (value > max) {
          max = value;
        }
        if (value < min) {
          min = value;
        }
      }
      // A zero count makes 10 * min equal to 0, so any zero count is rejected.
      if (max < 10 * min) {
        return true;
      }
    }
    return false;
  }

  protected static int findMatchingPattern(int[] moduleCounts, int[][] pattern) throws NotFoundException {
    for (int i = 0; i < pattern.length; ++i) {
      // Rows are tried in order and the first one under 0.2 wins, so row order decides ties. 0.45
      // is the per-element variance limit.
      if (patternMatchVariance(moduleCounts, pattern[i], 0.45f) < 0.2f) {
        return i;
      }
    }
    throw NotFoundException.getNotFoundInstance();
  }

  protected final int[] getStateCounts() {
    return stateCounts;
  }

  protected final int[] getPatternCounts() {
    return patternCounts;
  }

  protected final int[] getHistoryB() {
    return historyB;
  }

  protected final float[] getRatioScores() {
    return ratioScores;
  }

  protected final int[] getHistoryA() {
    return historyA;
  }

  protected final float[] getRatios() {
    return ratios;
  }
}
