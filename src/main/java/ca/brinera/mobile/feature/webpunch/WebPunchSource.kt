/*
 * Member-less interface that WebPunchRepository implements.
 */
package ca.brinera.mobile.feature.webpunch

interface WebPunchSource
