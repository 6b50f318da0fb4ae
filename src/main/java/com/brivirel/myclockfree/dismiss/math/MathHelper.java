/*
 * Generates random addition problems for the math challenge and counts how many have been solved.
 * nextExpression keeps returning the same expression until checkAnswer marks it solved, then makes
 * a new one, and returns null once solvedCount reaches requiredCount. The caller must call
 * recordSolved after each correct answer for that limit to be reached.
 */
package com.brivirel.myclockfree.dismiss.math;

import java.util.Random;

public class MathHelper {
    private final int requiredCount;
    private final Level level;
    private int solvedCount = 0;
    private Expression current = null;

    public MathHelper(MathSettings settings) {
        requiredCount = settings.getDefaultIterations();
        level = Level.fromValue(settings.getLevel());
    }

    /**
     * Inclusive on both ends: nextInt(max - min + 1) + min, so (10, 99) yields 10 through 99.
     */
    private static int randomInRange(int min, int max) {
        Random rand = new Random();
        return rand.nextInt( (max - min) + 1) + min;
    }

    public Expression nextExpression() {
        if (solvedCount>=requiredCount) {
            return null;
        } else if ( current == null || current.isSolved()) {
            // Operands are one-digit for EASY, two-digit for MEDIUM and three-digit for HARD, so a
            // HARD sum can reach 1998.
            int minValue = (level == Level.HARD)?100:((level == Level.MEDIUM)?10:1);
            int maxValue = (level == Level.HARD)?999:((level == Level.MEDIUM)?99:9);

            int value1 = randomInRange(minValue, maxValue);
            int value2 = randomInRange(minValue,maxValue);

            current = new Expression(String.format("%d + %d", value1, value2), value1 + value2);
            return current;
        } else {
            return current;
        }
    }

    public void recordSolved() {
        solvedCount++;
    }

    public class Expression {
        private final String text;
        private final int answer;
        private boolean solved = false;

        public Expression(String text, int answer) {
            this.solved = false;
            this.text = text;
            this.answer = answer;
        }

        public String getText() {
            return text;
        }

        public boolean checkAnswer(int result) {
            // A wrong answer sets solved back to false, so the same expression is returned again.
            solved = (answer == result);
            return solved;
        }

        public boolean isSolved() {
            return solved;
        }
    }

    public int getRequiredCount() {
        return requiredCount;
    }

    public int getSolvedCount() {
        return solvedCount;
    }

    public enum Level {
        EASY(0),
        MEDIUM(1),
        HARD(2);

        private final int value;

        Level(int value) {
            this.value = value;
        }

        public static Level fromValue(int value) {
            // 0 maps to EASY, 1 to MEDIUM, and any other value, negative ones included, to HARD.
            return value == EASY.value ? EASY : value == MEDIUM.value ? MEDIUM : HARD;
        }

        public int getValue() {
            return value;
        }
    }
}
