package src;

/** Tables shared by Game, GameScreen and Actor. */
public interface GameCallbacks {
	/** Shot headings in degrees: up, right, down, left. */
	int[] FIRE_ANGLES = { 0, 90, 180, 270 };
	/** Milliseconds a full charge lasts, by charge upgrade level. */
	int[] CHARGE_TIMES = { 1000, 1500, 2000, 2500 };
	/** Milliseconds between homing missiles, by missile upgrade level. */
	int[] MISSILE_DELAYS = { 1500, 1500, 1000, 500 };
	/** Phrase of each stage's title. */
	int[] STAGE_TITLES = { 110, 111, 112, 113, 114, 115, 116, 117, 118 };

	/** Layout of the two ship cards of GameScreen state 13. */
	int LEFT_CARD_WIDTH = 160, LEFT_CARD_HEIGHT = 70;
	int RIGHT_CARD_Y = 142, RIGHT_CARD_WIDTH = 160, RIGHT_CARD_HEIGHT = 70;
	int LEFT_VIEW_X = 16, LEFT_VIEW_WIDTH = 56, LEFT_VIEW_HEIGHT = 48;
	int RIGHT_VIEW_Y = 158, RIGHT_VIEW_WIDTH = 56, RIGHT_VIEW_HEIGHT = 48;
	int LEFT_LABEL_WIDTH = 224;
	int RIGHT_LABEL_X = 88, RIGHT_LABEL_Y = 158, RIGHT_LABEL_WIDTH = 80;
}
