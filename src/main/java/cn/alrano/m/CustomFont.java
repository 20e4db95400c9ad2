/*
 * Pairs a font face name with its file name and builds the combined name used to refer to the
 * font.
 */
package cn.alrano.m;

class CustomFont {

	public String fontFaceName;
	public String fontFileName;
	
	CustomFont(String _fontFaceName,String _fontFileName){
		fontFaceName=_fontFaceName;
		fontFileName=_fontFileName;
	}
	
	/**
	 * For example, "Underwood" and "uwch.ttf" give "Underwood!!!/fonts/uwch.ttf". A null or empty
	 * file name gives the face name alone.
	 */
	public String getFullName() {
		String fullName;
		if(fontFileName!=null && fontFileName.isEmpty()==false) {
			fullName=fontFaceName+"!!!/fonts/"+fontFileName;
		} else{
			fullName=fontFaceName;
		}
		return fullName;
	}
	
	
	
}
