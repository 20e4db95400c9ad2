// Stands in for the Skytree fixed-layout e-book reader (a renderer that is not rebuilt): shows which book it was asked to open.
package cn.alrano.m;

/**
 * 阅读器（固定版式）的替身，与 BookViewActivity 显示相同
 */
public class MagazineActivity extends BookViewActivity {
}
