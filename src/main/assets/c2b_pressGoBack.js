if(typeof pressGoBack=='function'){pressGoBack();}
