// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served here): the same type under the package name
// "abstracts" that part of the project imports; it is the abs one, so one navigator serves both.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abstracts;

public interface IPagerTitleView extends net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView {
}
