// The layout script of an exported page: the page calls initialize(w, h, scale) with its
// canvas size and scale code (2 fit, 1 width, 0 none), and layout() when it loads.
NS4 = (document.layers);
IE4 = (document.all);
var w = 800, h = 600, scale = 2;

function initialize(width, height, scaleCode) {
	w = width;
	h = height;
	scale = scaleCode;
}

function layout() {
	var winW = (NS4) ? innerWidth : document.body.clientWidth;
	var winH = (NS4) ? innerHeight : document.body.clientHeight;
	var newW = winW, newH = winH;
	if (scale == 2) {
		if (winW > winH) {
			newW = (newH * w) / h;
			if (newW > winW) {
				newW = winW;
				newH = (newW * h) / w;
			}
		} else {
			newH = (newW * h) / w;
			if (newH > winH) {
				newH = winH;
				newW = (newH * w) / h;
			}
		}
		newW -= 20;
		newH -= 20;
	} else if (scale == 1) {
		newH = winW * (h / w);
	}
	var canvas = document.getElementById('canvas');
	if (canvas && scale != 0) {
		canvas.style.width = newW + 'px';
		canvas.style.height = newH + 'px';
	}
	if (IE4) {
		correctPNG();
	}
	// Font sizes are read from the second style sheet and written into the first.
	if (scale != 0 && document.styleSheets.length > 1) {
		var obj = document.styleSheets[0].cssRules || document.styleSheets[0].rules;
		var obj2 = document.styleSheets[1].cssRules || document.styleSheets[1].rules;
		for (var i = 0; i < obj.length && i < obj2.length; i++) {
			var size = parseInt(obj2[i].style.fontSize);
			obj[i].style.fontSize = (scale == 2 ? size * (newW + 20) / w : size * (winW / w)) + 'px';
		}
	}
}

// Handles PNG transparency in Windows Internet Explorer 5.5 and 6.
function correctPNG() {
	if (navigator.appVersion.lastIndexOf('Win') == -1) return;
	var versionCode = 0;
	if (navigator.appVersion.indexOf("MSIE") != -1) {
		versionCode = parseFloat(navigator.appVersion.split("MSIE")[1]);
	}
	if (versionCode > 0 && versionCode < 7) {
		for (var i = 0; i < document.images.length; i++) {
			var img = document.images[i];
			var imgName = img.src.toUpperCase();
			if (imgName.substring(imgName.length - 3, imgName.length) == "PNG") {
				var imgID = (img.id) ? "id='" + img.id + "' " : "";
				var imgStyle = "display:inline-block;" + img.style.cssText;
				img.outerHTML = "<span " + imgID + " style=\"width:100%; height:100%;" + imgStyle
					+ ";filter:progid:DXImageTransform.Microsoft.AlphaImageLoader(src='" + img.src
					+ "', sizingMethod='scale');\"></span>";
				i = i - 1;
			}
		}
	}
}

function swapImage(evt, obj, source) {
	var img = document.getElementById(obj);
	if (IE4 && navigator.appVersion.lastIndexOf('Win') != -1 && img.src == null) {
		img.style.filter = "progid:DXImageTransform.Microsoft.AlphaImageLoader(src='" + source + "', sizingMethod='scale')";
	} else {
		img.src = source;
	}
}
