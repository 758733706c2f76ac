/*
 * Holds one news list entry: page url, title, publication date, link, image url, record type and
 * id, all set in the constructor.
 */
package com.beltatia.lanuevaprensa;

class NoticiasItem {

	private final String page_url;
	private final String title;
	private final String pub_date;
	private final String link;
	private final String idnoticia;
	private String urlImagen;
	private final String tiporegistro;
	
	
	/**
	 * Arguments are stored as given, without null checks.
	 */
	public NoticiasItem(String page_url, String title, String pub_date,String link,String urlImagen,String tiporegistro,String idnoticia) {
		this.page_url = page_url;
		this.title = title;
		this.pub_date = pub_date;
		this.link = link;
		this.urlImagen = urlImagen;
		this.tiporegistro = tiporegistro;
		this.idnoticia = idnoticia;
	}

	/**
	 * Only the image url can change after construction; every other field is final.
	 */
	public void setUrlImagen(String urlImagen) {
		this.urlImagen = urlImagen;
	}
	public String getLink() {
		return link;
	}
	public String getPage_url() {
		return page_url;
	}
	public String getTitle() {
		return title;
	}
	public String getPub_date() {
		return pub_date;
	}

	public String getUrlImagen() {
		return urlImagen;
	}

	public String getTiporegistro() {
		return tiporegistro;
	}

	public String getIdnoticia() {
		return idnoticia;
	}
	
	
}
