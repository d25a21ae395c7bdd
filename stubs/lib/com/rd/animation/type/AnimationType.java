// Stand-in for PageIndicatorView's AnimationType (com.rd, not served): the stand-in view draws no animation.
package com.rd.animation.type;

public enum AnimationType { NONE, SLIDE, FILL }
